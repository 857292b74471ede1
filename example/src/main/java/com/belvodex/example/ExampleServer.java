package com.belvodex.example;

import com.belvodex.epb.security.authentication.UserDetailsImpl;
import com.belvodex.epb.security.services.AccessManagementService;
import com.belvodex.epb.security.services.UserManagementService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.Properties;
import java.util.TreeSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.SessionTrackingMode;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Starts the example: the application context, the seed data of the file named on the command
 * line, and Jetty serving the security filter chain in front of one page under /app, on the port
 * of the example.port setting (8080 by default).
 */
public class ExampleServer {

    /**
     * Classpath resource; the tests load the same context.
     */
    public static final String CONTEXT = "META-INF/example/application-context.xml";

    public static void main(String[] args) throws Exception {
        // Exit code 2 on wrong usage.
        if (args.length != 1) {
            System.err.println("usage: ExampleServer <seed.properties>");
            System.exit(2);
        }
        Properties seed = new Properties();
        try (InputStream in = new FileInputStream(args[0])) {
            seed.load(in);
        }
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT);
        // Seeding runs before Jetty starts, so the first request already finds the users.
        new ExampleSeeder(context.getBean(UserManagementService.class), context.getBean(AccessManagementService.class)).seed(seed);

        // SESSIONS turns on the session handler that keeps a login between requests.
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.setContextPath("/app");
        // Sessions go by cookie alone, so redirects carry no ";jsessionid" in their path.
        handler.getSessionHandler().setSessionTrackingModes(EnumSet.of(SessionTrackingMode.COOKIE));
        // Only REQUEST dispatches pass the filter chain; forwards and error dispatches skip it.
        handler.addFilter(new FilterHolder(context.getBean("springSecurityFilterChain", Filter.class)), "/*",
                EnumSet.of(DispatcherType.REQUEST));
        handler.addServlet(new ServletHolder(new PageServlet()), "/*");
        // Reads the system property, e.g. -Dexample.port=9090.
        Server server = new Server(Integer.getInteger("example.port", 8080));
        server.setHandler(handler);
        server.start();
        server.join();
    }

    /**
     * The login form under /public, and everywhere else the page of the user logged in.
     */
    static class PageServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.setContentType("text/html;charset=UTF-8");
            // A null path info becomes "null" and falls through to the user page.
            if (String.valueOf(request.getPathInfo()).startsWith("/public/")) {
                // The entry point passes the path without its leading slash; the form hands it back
                // context-relative, and an empty one stays empty for the default target.
                String redirect = StringUtils.defaultString(request.getParameter("_redirect_url"));
                // Escaped because the value goes into an HTML attribute.
                redirect = StringEscapeUtils.escapeHtml4(redirect.isEmpty() ? redirect : StringUtils.prependIfMissing(redirect, "/"));
                response.getWriter().print("<html><body><form method=\"post\" action=\"" + request.getContextPath()
                        + "/?_j_acegi_security_check\">User <input name=\"j_username\"> Password <input type=\"password\" name=\"j_password\">"
                        + "<input type=\"hidden\" name=\"_redirect_url\" value=\"" + redirect + "\"><input type=\"submit\"></form></body></html>");
                return;
            }
            // Non-public paths rely on the filter chain having logged the user in. Without that
            // the authentication is null and getPrincipal throws; another principal type fails the
            // cast.
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            UserDetailsImpl user = (UserDetailsImpl) authentication.getPrincipal();
            response.getWriter().print("<html><body><p>User: " + StringEscapeUtils.escapeHtml4(user.getUsername()) + " ("
                    + StringEscapeUtils.escapeHtml4(user.getUser().getFirstName() + " " + user.getUser().getLastName()) + ")</p><p>Authorities: "
                    + StringEscapeUtils.escapeHtml4(String.valueOf(new TreeSet<>(user.getUser().getEffectiveAuthorities()))) + "</p></body></html>");
        }
    }
}
