/* Stand-in of the Calrono platform, which is not available: only what the Ubiwaredesktop calls. */
package calrono.rdf2bean.core;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.ResIterator;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.vocabulary.RDF;

/**
 * Maps RDF resources to beans: one bean a resource of a registered type, each
 * property set through the setter named after the predicate's local name.
 */
public class Storage
{
	private final Model model = ModelFactory.createDefaultModel();
	private final Map<Class<?>, String> types = new HashMap<Class<?>, String>();

	public void register(Class<?> beanClass, String type)
	{
		types.put(beanClass, type);
	}

	public void read2(String n3)
	{
		model.read(new StringReader(n3), null, "N3");
	}

	public <T> Set<T> getAllResourcesOfThisType(Class<T> beanClass) throws Exception
	{
		Set<T> beans = new HashSet<T>();
		ResIterator resources = model.listResourcesWithProperty(RDF.type,
				model.createResource(types.get(beanClass)));
		while (resources.hasNext())
		{
			Resource resource = resources.next();
			T bean = beanClass.getDeclaredConstructor().newInstance();
			for (Statement statement : resource.listProperties().toList())
			{
				String name = statement.getPredicate().getLocalName();
				Method setter = setter(beanClass, "set" + Character.toUpperCase(name.charAt(0))
						+ name.substring(1));
				if (setter != null)
					setter.invoke(bean, convert(statement.getObject(), setter.getParameterTypes()[0]));
			}
			beans.add(bean);
		}
		return beans;
	}

	private static Method setter(Class<?> beanClass, String name)
	{
		for (Method method : beanClass.getMethods())
			if (method.getName().equals(name) && method.getParameterTypes().length == 1)
				return method;
		return null;
	}

	private static Object convert(RDFNode node, Class<?> type)
	{
		String value = node.isLiteral() ? node.asLiteral().getLexicalForm() : node.toString();
		if (type == boolean.class || type == Boolean.class)
			return Boolean.valueOf(value);
		return value;
	}
}
