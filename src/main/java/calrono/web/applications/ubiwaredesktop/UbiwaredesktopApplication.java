/*
 * The main desktop application. init builds an empty main window. The menu bar is created lazily
 * in onRequestStart, because the agent-backed services need the servlet request. The services are
 * created once, from the first request, and each request's request and response are kept only
 * until it ends. Starting an application opens a floating window that embeds its web context as a
 * browser frame. Logout invalidates the HTTP session, calls /platform/doLogout on the local
 * server, expires the ticket cookie and closes the application.
 */
package calrono.web.applications.ubiwaredesktop;

import com.vaadin.Application;
import com.vaadin.terminal.ExternalResource;
import com.vaadin.terminal.gwt.server.HttpServletRequestListener;
import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;

import calrono.infrastructure.web.NoSuchWorkerException;
import calrono.web.applications.ubiwaredesktop.ontology.CalronoApplication;

public class UbiwaredesktopApplication extends Application implements
		TabSheet.SelectedTabChangeListener, TabSheet.CloseHandler,
		HttpServletRequestListener
{
	private static final long serialVersionUID = 1L;
	private HttpServletResponse response;
	private HttpServletRequest request;

	private CalronoDesktopMenuBar menu;

	@Override
	public void onRequestStart(HttpServletRequest request, HttpServletResponse response)
	{
		this.response = response;
		this.request = request;

		// Created on the first request only. A NoSuchWorkerException becomes an Error and fails
		// that request.
		if (this.desktopServices == null)
		{
			try
			{
				this.desktopServices = new AgentDesktopServices(request);
			}
			catch (NoSuchWorkerException e)
			{
				throw new Error(e);
			}
		}
		// The menu is built once, and only after init has set mainWindow. Requests before that
		// skip this step.
		if (this.menu == null && this.getMainWindow() != null)
		{
			this.menu = new CalronoDesktopMenuBar(desktopServices,
					new ApplicationStarter()
					{

						@Override
						public void startApplication(CalronoApplication application)
						{

							// Each call opens a new window, even when that application is already
							// open.
							String name = application.getHasDisplayName();
							Window appWindow = new Window(name);

							String applicationContext = application.getWebContext();
							Embedded e = new Embedded(null, new ExternalResource(
									applicationContext));
							e.setHeight("100%");
							e.setWidth("100%");
							// Shows the web context URL in a browser frame, so the application's
							// own page fills the window.
							e.setType(Embedded.TYPE_BROWSER);
							appWindow.setWidth("900px");
							appWindow.setHeight("80%");
							appWindow.center();
							appWindow.addComponent(e);
							appWindow.setClosable(true);
							appWindow.setBorder(Window.BORDER_NONE);
							VerticalLayout l = (VerticalLayout) appWindow.getContent();
							l.setMargin(false);
							l.setSpacing(false);
							appWindow.getContent().setSizeFull();
							mainWindow.addWindow(appWindow);

						}
					}, new LogoutHandler()
					{

						@Override
						public void logout()
						{
							// Invalidating the session discards this application's server-side
							// state before the platform logout is called.
							HttpSession session = ((WebApplicationContext) getContext()).getHttpSession();
							session.invalidate();
							HttpClient c = new HttpClient();
							String url = localUrl(UbiwaredesktopApplication.this.request,
									"/platform/doLogout");
							GetMethod getMethod = new GetMethod(url);
							// Uses the same cookie policy as the login request.
							getMethod.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
							try
							{
								c.executeMethod(getMethod);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							finally
							{
								getMethod.releaseConnection();
							}
							getMethod.getStatusCode();
							// A copy of the ticket cookie with max-age 0 and the same "/" path the
							// login set makes the browser delete it.
							Cookie[] cookies = UbiwaredesktopApplication.this.request.getCookies();
							for (Cookie cookie : cookies)
							{
								if (cookie.getName().equals("calrono_ticket"))
								{
									cookie.setMaxAge(0);
									cookie.setPath("/");
									UbiwaredesktopApplication.this.response.addCookie(cookie);
								}
							}
							// Redirects the browser to the logout URL set in init.
							close();

						}
					});
			ComponentContainer main = this.getMainWindow().getContent();
			main.addComponent(this.menu);
		}
	}

	/**
	 * Builds the same local URL as the login application, putting brackets around IPv6 addresses.
	 */
	private static String localUrl(HttpServletRequest request, String path)
	{
		String host = request.getLocalAddr();
		if (host.indexOf(':') >= 0)
			host = "[" + host + "]";
		return "http://" + host + ":" + request.getLocalPort() + path;
	}

	@Override
	public void onRequestEnd(HttpServletRequest request, HttpServletResponse response)
	{
		this.response = null;
		this.request = null;
	}

	private IDesktopServices desktopServices = null;
	TabSheet activeApplications = new TabSheet();
	Window mainWindow;

	/**
	 * Returns the field, which is null until init runs. onRequestStart relies on this to delay
	 * building the menu.
	 */
	public Window getMainWindow()
	{
		return mainWindow;
	}

	@Override
	public void init()
	{
		// "../" is relative to the application URL, so close() sends the browser one level up.
		setLogoutURL(getURL() + "../");

		mainWindow = new Window("Ubiwaredesktop Application");
		setMainWindow(mainWindow);
		VerticalLayout mainLayout = new VerticalLayout();

		activeApplications.setHeight("500px");
		activeApplications.setWidth("100%");

		// The menu bar is later added to this layout by onRequestStart.
		mainWindow.setContent(mainLayout);

		setTheme("ubiwaredesktoptheme");
	}

	@Override
	public void selectedTabChange(TabSheet.SelectedTabChangeEvent event)
	{

	}

	@Override
	public void onTabClose(TabSheet tabsheet, Component tabContent)
	{

	}

}
