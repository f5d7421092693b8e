/*
 * Version and build labels shown in the login title and menu bar.
 */
package calrono.web.applications.ubiwaredesktop;

public interface VersionInfo
{
	public static final String DESKTOP_VERSION = "Calrono 3.1";
	public static final String BUILD = "[26.11.2010]";
}
