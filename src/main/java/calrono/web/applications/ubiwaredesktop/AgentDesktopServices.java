/*
 * Implements the desktop services by asking the platform's worker agent for RDF and turning the
 * reply into bean objects. The constructor takes the worker from the request's
 * "platform_interface" attribute, fetches the user name once and caches it. The start-menu list is
 * fetched again on every call. Both queries send an empty argument container, parse the reply into
 * the default storage after registering the target class, and collect every resource of that
 * class.
 */
package calrono.web.applications.ubiwaredesktop;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import calrono.infrastructure.web.AgentWrapper;
import calrono.infrastructure.web.NoSuchWorkerException;
import calrono.infrastructure.web.PlatformInterface;
import calrono.ontology.desktop;
import calrono.rdf2bean.core.Storage;
import calrono.util.saplbuilder.ActionArgumentContainer;
import calrono.web.applications.ubiwaredesktop.ontology.StorageHelper;
import calrono.web.applications.ubiwaredesktop.ontology.CalronoApplication;
import calrono.web.applications.ubiwaredesktop.ontology.User;

public class AgentDesktopServices implements IDesktopServices
{
	final private AgentWrapper workerAgent;
	final private String userName;
	/**
	 * The request must carry a PlatformInterface under "platform_interface". Any failure while
	 * reading the user name is rethrown as an Error, so construction either caches a name or
	 * fails.
	 */
	public AgentDesktopServices(HttpServletRequest request) throws NoSuchWorkerException
	{
		PlatformInterface pi = (PlatformInterface) request
				.getAttribute("platform_interface");

		workerAgent = pi.getWorkerAgent();

		try
		{
			userName = getUserNameFromWorker();
		}
		catch (Exception e)
		{
			throw new Error(e);
		}
	}

	private String getUserNameFromWorker() throws Exception
	{
		String response = workerAgent.syncAction(desktop.getUserName,
				new ActionArgumentContainer());
		Storage s = StorageHelper.getDefaultStorage();
		// The class has to be registered before reading so that the parsed resources can be
		// returned as User beans.
		s.register(User.class, User.handledResource);
		s.read2(response + " .");

		Set<User> users = s.getAllResourcesOfThisType(User.class);

		// An empty reply, or one with no user resource, fails hard instead of yielding a null
		// name.
		if (users.size() < 1)
			throw new Error("No user found");

		// If several users are read, the one returned depends on the set's iteration order.
		return users.iterator().next().getUserName();

	}

	public String getUserName() throws Exception
	{
		return userName;
	}

	@Override
	public Collection<CalronoApplication> getStartMenuApplications() throws Exception
	{
		Storage s = StorageHelper.getDefaultStorage();
		s.register(CalronoApplication.class, CalronoApplication.handledResource);

		String rdf = workerAgent.syncAction(desktop.getApplications,
				new ActionArgumentContainer());

		s.read2(rdf + " . \n");

		Set<CalronoApplication> apps = s.getAllResourcesOfThisType(CalronoApplication.class);

		Set<CalronoApplication> startMenuApps = new HashSet<CalronoApplication>();

		for (CalronoApplication calronoApplication : apps)
		{
			// Only applications that are both selected and menu-visible are kept, and they go into
			// a new set.
			if (calronoApplication.getIsSelected() && calronoApplication.getIsMenuVisible())
				startMenuApps.add(calronoApplication);
		}

		return startMenuApps;
	}
}
