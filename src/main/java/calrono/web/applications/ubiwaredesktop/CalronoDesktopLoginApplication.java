/*
 * Shows a modal login dialog. On submit it posts the credentials to /platform/doLogin on the
 * server's own local address. On HTTP 200 it stores the response body in a "calrono_ticket" cookie
 * and closes the application, which sends the browser to the desktop logout URL. The servlet
 * request and response are captured by the listener callbacks at the start of each request and
 * cleared at its end, so the click handler can use them only while a request is being processed.
 */
package calrono.web.applications.ubiwaredesktop;

import com.vaadin.Application;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.terminal.UserError;
import com.vaadin.terminal.gwt.server.HttpServletRequestListener;
import com.vaadin.ui.Button;
import com.vaadin.ui.Form;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.PostMethod;

public class CalronoDesktopLoginApplication extends Application implements
		HttpServletRequestListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * These hold non-null values only between onRequestStart and onRequestEnd. Button clicks are
	 * handled inside a request, so they are set when the handler runs.
	 */
	private HttpServletResponse res;
	private HttpServletRequest req;

	@Override
	public void init()
	{
		// close() after a successful login redirects here, so the user lands on the desktop path
		// next to this application.
		setLogoutURL(getURL() + "desktop");
		Window mainWindow = new Window("Ubiwaredesktop Login");
		setMainWindow(mainWindow);

		// Modal dialog asking for the login credentials
		final Window loginWindow = new Window("Login - "
				+ VersionInfo.DESKTOP_VERSION + " " + VersionInfo.BUILD);
		loginWindow.setModal(true);
		loginWindow.setWidth("300px");
		loginWindow.setHeight("225px");
		// Without a close button the dialog can only be left by logging in.
		loginWindow.setClosable(false);
		loginWindow.setResizable(false);
		VerticalLayout l = (VerticalLayout) loginWindow.getContent();
		l.setSpacing(true);
		l.setMargin(true);
		l.setSizeFull();

		final Form form = new Form();
		form.setWriteThrough(true);

		final TextField usernameField = new TextField("Username");
		usernameField.setRequired(true);
		usernameField.setRequiredError("Please enter "
				+ usernameField.getCaption());
		usernameField.setWidth("12em");
		final TextField passwordField = new TextField("Password");
		passwordField.setRequired(true);
		passwordField.setSecret(true);
		passwordField.setRequiredError("Please enter "
				+ passwordField.getCaption());
		passwordField.setWidth("12em");

		form.getLayout().addComponent(usernameField);
		form.getLayout().addComponent(passwordField);
		usernameField.focus();

		Button loginButton = new Button("Login", new Button.ClickListener()
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				// Clears the error left by a previous failed attempt before this one is evaluated.
				form.setComponentError(null);
				String username = usernameField.getValue().toString();
				String password = passwordField.getValue().toString();
				// An empty username is rejected without contacting the server. The password is not
				// checked here.
				if ("".equals(username))
				{
					form.setComponentError(new UserError("Login failed"));
				}
				else
				{
					// start authentication
					HttpClient c = new HttpClient();
					String url = localUrl(req, "/platform/doLogin");
					System.out.println(url);
					PostMethod postMethod = new PostMethod(url);
					postMethod.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
					NameValuePair[] data = {
							new NameValuePair("username", username),
							new NameValuePair("password", password) };
					postMethod.setRequestBody(data);
					String ticketString = "";
					try
					{
						c.executeMethod(postMethod);
						ticketString = postMethod.getResponseBodyAsString();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						postMethod.releaseConnection();
					}
					int status = postMethod.getStatusCode();
					// Only exactly 200 counts as success. Any other status shows the same generic
					// "Login failed" message.
					boolean isAuthenticated = status == 200;
					if (isAuthenticated)
					{
						Cookie ticketCookie = new Cookie("calrono_ticket",
								ticketString);
						// Path "/" makes the browser send the ticket to every application on this
						// host, not only this one. Logout relies on the same path to expire it.
						ticketCookie.setPath("/");
						res.addCookie(ticketCookie);
						close();
					}
					else
					{
						form.setComponentError(new UserError("Login failed"));
					}
				}
			}
		});
		form.getFooter().addComponent(loginButton);
		// Pressing Enter anywhere in the window triggers this button.
		loginButton.setClickShortcut(KeyCode.ENTER, null);

		loginWindow.addComponent(form);
		mainWindow.addWindow(loginWindow);

	}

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
		// Cleared so that no stale request or response is used outside a request.
		res = null;
		req = null;

	}

	@Override
	public void onRequestStart(HttpServletRequest request, HttpServletResponse response)
	{
		res = response;
		req = request;

	}
}
