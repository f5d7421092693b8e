/*
 * Bean holding one user's name, for resources of the User type URI below.
 */
package calrono.web.applications.ubiwaredesktop.ontology;

public class User
{
	public static final String handledResource = "http://www.calrono.org/ontology/desktop#User";

	private String userName;

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
}
