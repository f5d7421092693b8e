/*
 * Drives the login and desktop Vaadin applications directly on the test thread, using Mockito
 * requests and responses, while one Jetty server per class serves the platform servlet on
 * 127.0.0.1. Each mocked request reports that address and the server's port as its local ones, and
 * carries a PlatformInterface and a calrono_ticket cookie for the same ticket. Tickets come from a
 * real login: ticketOf runs the login application and returns the value of the cookie it adds,
 * which the desktop tests then pass to request. The users and the application list come from files
 * under stubs that are read on each call, so one test rewrites applications.n3 and restores it
 * afterwards.
 */
package calrono.web.applications.ubiwaredesktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import com.vaadin.terminal.ExternalResource;
import com.vaadin.terminal.gwt.server.WebApplicationContext;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.Form;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Window;

import calrono.infrastructure.web.NoSuchWorkerException;
import calrono.infrastructure.web.PlatformInterface;
import calrono.infrastructure.web.PlatformServlet;

/** Logging in, the desktop and logging out, with the Calrono stand-in's servlets on a loopback port. */
public class UbiwaredesktopTest
{
	/**
	 * Shared by all tests; it is started once in startPlatform and stopped once in stopPlatform.
	 */
	private static Server platform;
	/**
	 * The connector is given no port, so Jetty picks a free one at start and this field is only
	 * set afterwards.
	 */
	private static int port;

	@BeforeClass
	public static void startPlatform() throws Exception
	{
		platform = new Server();
		ServerConnector connector = new ServerConnector(platform);
		// Binds only loopback, the same address the mocked requests report from getLocalAddr.
		connector.setHost("127.0.0.1");
		platform.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(PlatformServlet.class, "/platform/*");
		platform.setHandler(context);
		platform.start();
		// Read after start, because before it is opened the connector has no bound port.
		port = connector.getLocalPort();
	}

	@AfterClass
	public static void stopPlatform() throws Exception
	{
		platform.stop();
	}

	/**
	 * Mimics a request after the platform filter: the attribute and the cookie carry the same
	 * ticket, which is null before login.
	 */
	private static HttpServletRequest request(String ticket)
	{
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getLocalAddr()).thenReturn("127.0.0.1");
		when(request.getLocalPort()).thenReturn(port);
		when(request.getAttribute("platform_interface")).thenReturn(new PlatformInterface(ticket));
		when(request.getCookies()).thenReturn(new Cookie[] { new Cookie("calrono_ticket", ticket) });
		return request;
	}

	/** Fills in the login form and presses Login; answers the form. */
	private static Form login(CalronoDesktopLoginApplication app, HttpServletRequest request,
			HttpServletResponse response, String username, String password) throws Exception
	{
		// Unlike desktop, the login starts with no application context, and start comes before the
		// first request.
		app.start(new URL("http://127.0.0.1/"), new Properties(), null);
		app.onRequestStart(request, response);
		// The login window is the main window's first child; its first component is the Form,
		// whose layout holds username then password, and whose footer's first component is the
		// Login button.
		Window loginWindow = app.getMainWindow().getChildWindows().iterator().next();
		Form form = (Form) ((AbstractOrderedLayout) loginWindow.getContent()).getComponent(0);
		AbstractOrderedLayout fields = (AbstractOrderedLayout) form.getLayout();
		((TextField) fields.getComponent(0)).setValue(username);
		((TextField) fields.getComponent(1)).setValue(password);
		((Button) ((AbstractOrderedLayout) form.getFooter()).getComponent(0)).click();
		// Returned so callers can read the error the failed login puts on the form.
		return form;
	}

	/**
	 * Logs in with a null-ticket request and captures the cookie; verify's default of exactly one
	 * call fails the test if login added no cookie or more than one.
	 */
	private static Cookie loginCookie(CalronoDesktopLoginApplication app, String username,
			String password) throws Exception
	{
		HttpServletResponse response = mock(HttpServletResponse.class);
		login(app, request(null), response, username, password);
		ArgumentCaptor<Cookie> cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(response).addCookie(cookie.capture());
		return cookie.getValue();
	}

	private static String ticketOf(String username, String password) throws Exception
	{
		// A fresh login application each time, so each call gets a new ticket from doLogin.
		return loginCookie(new CalronoDesktopLoginApplication(), username, password).getValue();
	}

	/** The desktop as the servlet runs it: a request, the start, the next request. */
	private static UbiwaredesktopApplication desktop(HttpServletRequest request,
			HttpServletResponse response, HttpSession session) throws Exception
	{
		UbiwaredesktopApplication app = new UbiwaredesktopApplication();
		app.onRequestStart(request, response);
		// The context wraps the mocked session, so the logout test can verify that
		// session.invalidate is called.
		app.start(new URL("http://127.0.0.1/desktop/"), new Properties(),
				WebApplicationContext.getApplicationContext(session));
		app.onRequestStart(request, response);
		return app;
	}

	private static MenuBar menu(UbiwaredesktopApplication app)
	{
		// Takes the menu bar as the first component of the main window's layout; the tests read
		// its item 0 as Applications, item 1 as logout and item 2 as the user caption.
		return (MenuBar) ((AbstractOrderedLayout) app.getMainWindow().getContent()).getComponent(0);
	}

	private static MenuBar desktopOf(String username, String password) throws Exception
	{
		// Logs in first to get a real ticket, then opens the desktop with new response and session
		// mocks.
		return menu(desktop(request(ticketOf(username, password)), mock(HttpServletResponse.class),
				mock(HttpSession.class)));
	}

	/** The captions of the Applications menu. */
	private static List<String> applications(MenuBar menu)
	{
		List<String> captions = new ArrayList<String>();
		// Reads item 0's children on each call, so the result of a refresh shows in the next call
		// on the same menu.
		for (MenuBar.MenuItem item : menu.getItems().get(0).getChildren())
			captions.add(item.getText());
		return captions;
	}

	private static void select(MenuBar menu, String text)
	{
		// Runs the command of the first item whose text matches; if none matches, the test fails.
		for (MenuBar.MenuItem item : menu.getItems().get(0).getChildren())
			if (item.getText().equals(text))
			{
				item.getCommand().menuSelected(item);
				return;
			}
		fail("No item " + text);
	}

	@Test
	public void logInSetsTheTicketCookieAndClosesTheLogin() throws Exception
	{
		CalronoDesktopLoginApplication app = new CalronoDesktopLoginApplication();
		Cookie cookie = loginCookie(app, "alice", "wonderland");
		// Path / lets the cookie reach the desktop under /desktop/ as well as the login page.
		assertEquals("calrono_ticket", cookie.getName());
		assertEquals("/", cookie.getPath());
		// A successful login closes the login application.
		assertFalse(app.isRunning());
	}

	@Test
	public void logInFailsForAWrongPasswordAndAnEmptyUsername() throws Exception
	{
		HttpServletResponse response = mock(HttpServletResponse.class);
		CalronoDesktopLoginApplication app = new CalronoDesktopLoginApplication();
		// alice with a wrong password gets 403 from doLogin, so the form shows Login failed and
		// the application keeps running.
		assertEquals("Login failed", login(app, request(null), response, "alice", "wrong")
				.getComponentError().toString());
		assertTrue(app.isRunning());

		// A new request here, so the never() check below sees only the empty-username attempt.
		HttpServletRequest request = request(null);
		app = new CalronoDesktopLoginApplication();
		assertEquals("Login failed", login(app, request, response, "", "wonderland")
				.getComponentError().toString());
		assertTrue(app.isRunning());
		// An empty username fails without the local address being read for a platform call.
		verify(request, never()).getLocalAddr();
		// The response is shared by both attempts, so this shows that neither failed login set a
		// cookie.
		verify(response, never()).addCookie(any(Cookie.class));
	}

	@Test
	public void theDesktopShowsTheUserOfTheTicket() throws Exception
	{
		// Item 2 shows the name the worker agent reports for bob's ticket.
		assertEquals("Logged in as bob", desktopOf("bob", "builder").getItems().get(2).getText());
	}

	@Test
	public void theStartMenuListsTheSelectedMenuVisibleApplications() throws Exception
	{
		List<String> captions = applications(desktopOf("alice", "wonderland"));
		// Three entries: two application captions from the data plus the refresh entry.
		assertEquals(3, captions.size());
		// The two applications may come in any order, so only containment is checked.
		assertTrue(captions.containsAll(Arrays.asList("Agent Monitor", "Calendar")));
		// The refresh entry always comes last.
		assertEquals("refresh list...", captions.get(2));
	}

	@Test
	public void anApplicationOpensInAWindowEmbeddingItsWebContext() throws Exception
	{
		UbiwaredesktopApplication app = desktop(request(ticketOf("alice", "wonderland")),
				mock(HttpServletResponse.class), mock(HttpSession.class));
		// Selecting Calendar should open a child window captioned with its display name, embedding
		// an ExternalResource at its web context, /calendar/.
		select(menu(app), "Calendar");
		Window window = app.getMainWindow().getChildWindows().iterator().next();
		assertEquals("Calendar", window.getCaption());
		Embedded embedded = (Embedded) ((AbstractOrderedLayout) window.getContent()).getComponent(0);
		assertEquals("/calendar/", ((ExternalResource) embedded.getSource()).getURL());
	}

	@Test
	public void refreshListShowsAnApplicationAddedToThePlatform() throws Exception
	{
		MenuBar menu = desktopOf("alice", "wonderland");
		// Relative to the working directory, the same path the worker agent reads the list from.
		File data = new File("stubs", "applications.n3");
		byte[] original = Files.readAllBytes(data.toPath());
		try
		{
			// Keeps the existing data and appends a Notes application that is selected and
			// menu-visible.
			Files.write(data.toPath(), (new String(original, StandardCharsets.UTF_8)
					+ "d:Notes a d:CalronoApplication ; d:hasDisplayName \"Notes\" ;"
					+ " d:isSelected true ; d:isMenuVisible true .\n").getBytes(StandardCharsets.UTF_8));
			// The menu still holds the list read when the desktop started, so Notes only appears
			// after a refresh.
			assertFalse(applications(menu).contains("Notes"));
			select(menu, "refresh list...");
			assertTrue(applications(menu).contains("Notes"));
		}
		finally
		{
			// Restores the original bytes even when an assertion fails, because other tests read
			// the same file.
			Files.write(data.toPath(), original);
		}
	}

	@Test
	public void logoutEndsTheSessionAndExpiresTheTicketCookie() throws Exception
	{
		HttpServletResponse response = mock(HttpServletResponse.class);
		HttpSession session = mock(HttpSession.class);
		UbiwaredesktopApplication app = desktop(request(ticketOf("alice", "wonderland")), response, session);
		MenuBar.MenuItem logout = menu(app).getItems().get(1);
		// Runs the logout item's command as a menu selection would.
		logout.getCommand().menuSelected(logout);
		verify(session).invalidate();
		assertFalse(app.isRunning());
		ArgumentCaptor<Cookie> cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(response).addCookie(cookie.capture());
		assertEquals("calrono_ticket", cookie.getValue().getName());
		// Max age 0 with the login's path / makes the browser drop the ticket cookie set at login.
		assertEquals(0, cookie.getValue().getMaxAge());
		assertEquals("/", cookie.getValue().getPath());
	}

	@Test
	public void aRequestWithoutAValidTicketFindsNoWorker() throws Exception
	{
		try
		{
			// The ticket is in no login's table, so getWorkerAgent throws NoSuchWorkerException,
			// which onRequestStart passes on wrapped in an Error.
			new UbiwaredesktopApplication().onRequestStart(request("no such ticket"),
					mock(HttpServletResponse.class));
			fail();
		}
		catch (Error e)
		{
			// Only the cause is checked, not the Error's own type or message.
			assertTrue(e.getCause() instanceof NoSuchWorkerException);
		}
	}
}
