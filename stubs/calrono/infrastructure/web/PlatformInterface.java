/* Stand-in of the Calrono platform, which is not available: only what the Ubiwaredesktop calls. */
package calrono.infrastructure.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformInterface
{
	/** the tickets that /platform/doLogin handed out, with the user of each */
	static final Map<String, String> tickets = new ConcurrentHashMap<String, String>();

	private final String ticket;

	public PlatformInterface(String ticket)
	{
		this.ticket = ticket;
	}

	public AgentWrapper getWorkerAgent() throws NoSuchWorkerException
	{
		String user = ticket == null ? null : tickets.get(ticket);
		if (user == null)
			throw new NoSuchWorkerException();
		return new AgentWrapper(user);
	}
}
