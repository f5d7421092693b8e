/* Stand-in of the Calrono platform, which is not available: only what the Ubiwaredesktop calls. */
package calrono.infrastructure.web;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import calrono.ontology.desktop;
import calrono.util.saplbuilder.ActionArgumentContainer;

/**
 * The worker agent of one logged-in user. Its answers are N3 without the
 * closing " .", which the callers append.
 */
public class AgentWrapper
{
	private final String user;

	AgentWrapper(String user)
	{
		this.user = user;
	}

	public String syncAction(String action, ActionArgumentContainer args) throws Exception
	{
		if (desktop.getUserName.equals(action))
			return "@prefix d: <http://www.calrono.org/ontology/desktop#> .\n"
					+ "[] a d:User ; d:userName \"" + user + "\"";
		if (desktop.getApplications.equals(action))
		{
			String n3 = new String(Files.readAllBytes(new File("stubs", "applications.n3").toPath()),
					StandardCharsets.UTF_8).trim();
			return n3.substring(0, n3.lastIndexOf('.'));
		}
		throw new Exception("Unknown action " + action);
	}
}
