/*
 * Gives the desktop the current user's name and the applications for its start menu. Either call
 * may throw.
 */
package calrono.web.applications.ubiwaredesktop;

import java.util.Collection;

import calrono.web.applications.ubiwaredesktop.ontology.CalronoApplication;

public interface IDesktopServices
{
	public String getUserName() throws Exception;
	public Collection<CalronoApplication> getStartMenuApplications() throws Exception;	
}
