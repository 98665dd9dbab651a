package stubs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.apache.naming.factory.BeanFactory;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * What the stand-ins for the application server of the web applications (stubs.apps.AppsServer,
 * stubs.console.ConsoleServer) share: an embedded Tomcat 9 serving a web application's source
 * folder with the MariaDB admin database bound under the JNDI name jdbc/admin, and the SQL scripts
 * their installers run.
 */
public final class WebAppServer {

	/** The JNDI name the admin database is bound under. */
	public static final String ADMIN_JNDI_NAME = "jdbc/admin";

	private WebAppServer() {
	}

	/**
	 * Sets up a new Tomcat, not started yet, to serve the web application folder under the context
	 * path, and returns that web application.
	 *
	 * @param port the HTTP port, 0 for a free one (then read it from getConnector().getLocalPort())
	 * @param jdbcUrl the admin database
	 */
	public static Context serve(final Tomcat tomcat, final int port, final String contextPath, final String webappDir,
			final String jdbcUrl, final String user, final String password) throws IOException {
		tomcat.setBaseDir(Files.createTempDirectory("webapp-tomcat").toString());
		tomcat.setPort(port);
		tomcat.getConnector();
		tomcat.enableNaming();
		final Context context = tomcat.addWebapp(contextPath, new File(webappDir).getAbsolutePath());
		// The classes come from this class path, not from WEB-INF; web.xml lists the listeners.
		((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
		final ContextResource adminDatabase = new ContextResource();
		adminDatabase.setName(ADMIN_JNDI_NAME);
		adminDatabase.setType(MariaDbDataSource.class.getName());
		adminDatabase.setProperty("factory", BeanFactory.class.getName());
		adminDatabase.setProperty("url", jdbcUrl);
		adminDatabase.setProperty("user", user);
		adminDatabase.setProperty("password", password);
		context.getNamingResources().addResource(adminDatabase);
		return context;
	}

	/** Runs each statement of a classpath SQL script; lines starting with -- are comments. */
	public static void runScript(final Statement statement, final String resource) throws IOException, SQLException {
		final String script;
		try (InputStream in = WebAppServer.class.getResourceAsStream(resource)) {
			script = IOUtils.toString(in, StandardCharsets.UTF_8);
		}
		final StringBuilder withoutComments = new StringBuilder();
		for (String line : script.split("\n")) {
			if (!line.startsWith("--")) {
				withoutComments.append(line).append('\n');
			}
		}
		for (String sql : Arrays.stream(withoutComments.toString().split(";\\s*\n")).map(String::trim)
				.filter(sql -> !sql.isEmpty()).toArray(String[]::new)) {
			statement.execute(sql);
		}
	}
}
