/*
 * Holds one desktop application read from RDF: its display name, its web context, and whether it
 * is selected and shown in the menu. The setter names match the predicates hasDisplayName,
 * isSelected and isMenuVisible in the test's N3 data, and the boolean getters are spelled getIs
 * rather than is.
 */
package calrono.web.applications.ubiwaredesktop.ontology;

public class CalronoApplication
{
	/**
	 * Full type URI whose local name matches the d:CalronoApplication type that the test's N3 data
	 * gives each application.
	 */
	public static final String handledResource = "http://www.calrono.org/ontology/desktop#CalronoApplication";

	private String hasDisplayName;
	private String webContext;
	private boolean isSelected;
	private boolean isMenuVisible;

	public String getHasDisplayName()
	{
		return hasDisplayName;
	}

	public void setHasDisplayName(String hasDisplayName)
	{
		this.hasDisplayName = hasDisplayName;
	}

	public String getWebContext()
	{
		return webContext;
	}

	public void setWebContext(String webContext)
	{
		this.webContext = webContext;
	}

	public boolean getIsSelected()
	{
		return isSelected;
	}

	public void setIsSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public boolean getIsMenuVisible()
	{
		return isMenuVisible;
	}

	public void setIsMenuVisible(boolean isMenuVisible)
	{
		this.isMenuVisible = isMenuVisible;
	}
}
