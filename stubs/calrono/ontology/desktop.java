/* Stand-in of the Calrono platform, which is not available: only what the Ubiwaredesktop calls. */
package calrono.ontology;

/** The desktop's vocabulary: the actions of the worker agent. */
public class desktop
{
	public static final String getUserName = "desktop.getUserName";
	public static final String getApplications = "desktop.getApplications";
}
