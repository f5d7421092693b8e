package calrono.web.applications.ubiwaredesktop.ontology;

import calrono.rdf2bean.core.Storage;

public class StorageHelper
{
	/**
	 * A new storage on each call: the callers register one class, read one
	 * answer of the worker agent and take all its resources.
	 */
	public static Storage getDefaultStorage()
	{
		return new Storage();
	}
}
