/*
 * Callback the menu bar invokes when the user selects Logout.
 */
package calrono.web.applications.ubiwaredesktop;

public interface LogoutHandler
{
	public void logout();
}
