/*
 * Callback that opens an application chosen from the menu bar.
 */
package calrono.web.applications.ubiwaredesktop;

import calrono.web.applications.ubiwaredesktop.ontology.CalronoApplication;

public interface ApplicationStarter
{
	public void startApplication(CalronoApplication application);
}
