/* Stand-in of the Calrono platform, which is not available: only what the Ubiwaredesktop calls. */
package calrono.infrastructure.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/** Hands every request the platform interface of the ticket in its cookie. */
@WebFilter("/*")
public class PlatformFilter implements Filter
{
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException
	{
		String ticket = null;
		Cookie[] cookies = ((HttpServletRequest) request).getCookies();
		if (cookies != null)
			for (Cookie cookie : cookies)
				if (cookie.getName().equals("calrono_ticket"))
					ticket = cookie.getValue();
		request.setAttribute("platform_interface", new PlatformInterface(ticket));
		chain.doFilter(request, response);
	}

	public void init(FilterConfig config)
	{
	}

	public void destroy()
	{
	}
}
