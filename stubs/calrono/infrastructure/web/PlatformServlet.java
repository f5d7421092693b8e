/* Stand-in of the Calrono platform, which is not available: only what the Ubiwaredesktop calls. */
package calrono.infrastructure.web;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** POST /platform/doLogin answers a new ticket or 403; GET /platform/doLogout answers 200. */
@WebServlet({ "/platform/doLogin", "/platform/doLogout" })
public class PlatformServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		Properties users = new Properties();
		FileInputStream in = new FileInputStream("stubs/users.properties");
		try
		{
			users.load(in);
		}
		finally
		{
			in.close();
		}
		String username = request.getParameter("username");
		String password = users.getProperty(username);
		if (password == null || !password.equals(request.getParameter("password")))
		{
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		String ticket = UUID.randomUUID().toString();
		PlatformInterface.tickets.put(ticket, username);
		response.getWriter().print(ticket);
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	{
	}
}
