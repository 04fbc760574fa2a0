// Stand-in for the PlusWorkflow host's sign-in (not the real host): puts the seed's user name into the
// session attribute username, as the host does before the module's servlets run.
package com.talrarex.stub;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

@WebFilter("/*")
public class SignInFilter implements Filter {

	@Override
	public void init(FilterConfig filterConfig) {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpSession session = ((HttpServletRequest) request).getSession(true);
		if (session.getAttribute("username") == null) {
			session.setAttribute("username", HostData.get().getUserName());
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
}
