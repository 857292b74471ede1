/*
 * Triggers logout by request parameter rather than by URL: a request carrying a non-empty value
 * for the configured parameter is logged out by the inherited filter, using the given handlers and
 * success handler.
 */
package com.belvodex.epb.security.authentication;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.web.authentication.logout.LogoutHandler;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;

@CanInvoke
@CanExtend
public class LogoutFilter extends org.springframework.security.web.authentication.logout.LogoutFilter {

	/**
	 * Default parameter name, which setFilterProcessesParam can replace.
	 */
	private String filterProcessesParam = "_j_acegi_logout";

	public LogoutFilter(LogoutSuccessHandler logoutSuccessHandler,
			LogoutHandler[] handlers) {
		super(logoutSuccessHandler, handlers);
	}

	public void setFilterProcessesParam(String filterProcessesParam) {
		this.filterProcessesParam = filterProcessesParam;
	}

	/**
	 * Performs a logout if the <code>filterProcessesParam</code> is
	 * present as a request parameter.
	 */
	protected boolean requiresLogout(HttpServletRequest request,
			HttpServletResponse response) {
		String parameter = request.getParameter(filterProcessesParam);

		// A parameter that is present but empty, such as ?_j_acegi_logout=, does not trigger
		// logout.
		return parameter != null && parameter.length() != 0;
	}
}
