/*
 * Returns a constant user name and an always empty start menu, so no worker agent or request is
 * needed.
 */
package calrono.web.applications.ubiwaredesktop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import calrono.web.applications.ubiwaredesktop.ontology.CalronoApplication;

public class DesktopServicesMockup implements IDesktopServices
{
	public String getUserName()
	{
		return "theUserName";
	}

	@Override
	public Collection<CalronoApplication> getStartMenuApplications()
			throws Exception
	{
		List<CalronoApplication> list = new ArrayList<CalronoApplication>();
		return list;
	}
}
