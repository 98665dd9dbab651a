package stubs.apps;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.IOUtils;
import org.apache.naming.factory.BeanFactory;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Stands in for the application server the apps web application (005_wellato, apps.war) is
 * deployed to: an embedded Tomcat 9 that serves 005_wellato/src/main/webapp under the context path
 * /apps, with the console's MariaDB database bound as the admin data source under the JNDI name
 * jdbc/admin (the name 005_wellato/middleware-home/admin/serverconsole.properties gives). A
 * database that has no webapp table yet gets the console's schema (console-schema-mysql.sql).
 *
 * <pre>
 * java -Dmiddleware.home=005_wellato/middleware-home -cp ... stubs.apps.AppsServer [port [database]]
 * </pre>
 *
 * The port defaults to 8082 and the database to mfadmin; the system properties apps.db.server
 * (jdbc:mariadb://127.0.0.1:3306/), apps.db.user and apps.db.password (mftest) name the MariaDB
 * server. Paths are taken from the folder it runs in, the repository root.
 */
public final class AppsServer {

	/** The JNDI name the admin database is bound under. */
	public static final String ADMIN_JNDI_NAME = "jdbc/admin";

	private static final String WEBAPP_DIR = "005_wellato/src/main/webapp";

	private static final String SCHEMA_SCRIPT = "/console-schema-mysql.sql";

	private AppsServer() {
	}

	public static void main(final String[] args) throws Exception {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8082;
		final String database = args.length > 1 ? args[1] : "mfadmin";
		final String server = System.getProperty("apps.db.server", "jdbc:mariadb://127.0.0.1:3306/");
		final String user = System.getProperty("apps.db.user", "mftest");
		final String password = System.getProperty("apps.db.password", "mftest");
		createSchemaIfMissing(server, database, user, password);
		final Tomcat tomcat = start(port, server + database, user, password);
		System.out.println("apps web application: http://localhost:" + port + "/apps/ on database " + database);
		tomcat.getServer().await();
	}

	/**
	 * Starts the apps web application. The middleware.home system property must name its middleware
	 * home before.
	 *
	 * @param port the HTTP port, 0 for a free one (then read it from getConnector().getLocalPort())
	 * @param jdbcUrl the admin database
	 */
	public static Tomcat start(final int port, final String jdbcUrl, final String user, final String password)
			throws IOException, LifecycleException {
		final Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("apps-tomcat").toString());
		tomcat.setPort(port);
		tomcat.getConnector();
		tomcat.enableNaming();
		final Context context = tomcat.addWebapp("/apps", new File(WEBAPP_DIR).getAbsolutePath());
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
		tomcat.start();
		return tomcat;
	}

	/**
	 * Creates the database when it does not exist, and the console's tables in it when it has no
	 * webapp table.
	 *
	 * @param server the JDBC URL of the MariaDB server, ending with "/"
	 */
	public static void createSchemaIfMissing(final String server, final String database, final String user,
			final String password) throws SQLException, IOException {
		try (Connection connection = DriverManager.getConnection(server, user, password);
				Statement statement = connection.createStatement()) {
			statement.execute("CREATE DATABASE IF NOT EXISTS `" + database + "`");
			try (PreparedStatement query = connection.prepareStatement(
					"SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ? AND table_name = 'webapp'")) {
				query.setString(1, database);
				try (ResultSet rows = query.executeQuery()) {
					rows.next();
					if (rows.getInt(1) > 0) {
						return;
					}
				}
			}
			statement.execute("USE `" + database + "`");
			for (String sql : readSchemaStatements()) {
				statement.execute(sql);
			}
		}
	}

	private static String[] readSchemaStatements() throws IOException {
		final String script;
		try (InputStream in = AppsServer.class.getResourceAsStream(SCHEMA_SCRIPT)) {
			script = IOUtils.toString(in, StandardCharsets.UTF_8);
		}
		final StringBuilder withoutComments = new StringBuilder();
		for (String line : script.split("\n")) {
			if (!line.startsWith("--")) {
				withoutComments.append(line).append('\n');
			}
		}
		return Arrays.stream(withoutComments.toString().split(";\\s*\n")).map(String::trim)
				.filter(sql -> !sql.isEmpty()).toArray(String[]::new);
	}
}
