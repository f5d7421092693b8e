/*
 * Top menu bar with an Applications submenu, a Logout item, and two inert label items for the user
 * and the version. Clicks are forwarded to the ApplicationStarter and LogoutHandler given at
 * construction. The user name and the application list come from IDesktopServices, and a failure
 * from either becomes an Error.
 */
package calrono.web.applications.ubiwaredesktop;

import com.vaadin.ui.MenuBar;

import java.util.ArrayList;
import java.util.Collection;

import calrono.web.applications.ubiwaredesktop.ontology.CalronoApplication;

public class CalronoDesktopMenuBar extends MenuBar
{
	private static final long serialVersionUID = 1L;
	private final MenuBar.MenuItem applicationsMenu;
	private final IDesktopServices desktopServices;
	private ApplicationStarter applicationStarter;
	private LogoutHandler logoutHandler;

	public CalronoDesktopMenuBar(IDesktopServices services,
			ApplicationStarter applicationStarter, LogoutHandler logoutHandler)
	{
		this.desktopServices = services;
		this.applicationStarter = applicationStarter;
		this.logoutHandler = logoutHandler;
		setWidth("100%");

		applicationsMenu = addItem("Applications", null);

		addItem("Logout", new Command()
		{
			private static final long serialVersionUID = 1L;

			public void menuSelected(MenuItem selectedItem)
			{
				CalronoDesktopMenuBar.this.logoutHandler.logout();
			}
		});

		String userName;
		try
		{
			userName = desktopServices.getUserName();
		}
		catch (Exception e)
		{
			throw new Error(e);
		}

		// Added with no command, so it is only a label. The "user" style lets the theme render it
		// differently from the clickable items.
		MenuItem item = addItem("Logged in as " + userName, null);
		item.setStyleName("user");

		item = addItem(VersionInfo.DESKTOP_VERSION + " " + VersionInfo.BUILD, null);
		item.setStyleName("user");

		updateApplicationList();
	}

	/**
	 * Rebuilds the submenu. It clears all children, adds one item per start-menu application
	 * labelled with its display name, then appends "refresh list..." which calls this method
	 * again. If loading fails, the menu has already been emptied and the cause is dropped from the
	 * thrown Error.
	 */
	public void updateApplicationList()
	{
		applicationsMenu.removeChildren();
		Collection<CalronoApplication> apps = new ArrayList<CalronoApplication>();
		try
		{
			apps = desktopServices.getStartMenuApplications();
		}
		catch (Exception e)
		{
			throw new Error("Could not load list of applications");
		}
		// Because each loop variable is final, each command captures its own application.
		for (final CalronoApplication app : apps)
		{
			String name = app.getHasDisplayName();
			applicationsMenu.addItem(name, new Command()
			{
				private static final long serialVersionUID = 1L;

				public void menuSelected(MenuItem selectedItem)
				{
					applicationStarter.startApplication(app);
				}
			});

		}
		applicationsMenu.addItem("refresh list...", new Command()
		{
			private static final long serialVersionUID = 1L;

			public void menuSelected(MenuItem selectedItem)
			{
				updateApplicationList();
			}
		});

	}
}
