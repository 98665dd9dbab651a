package stubs.apps;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

import stubs.WebAppServer;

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
	public static final String ADMIN_JNDI_NAME = WebAppServer.ADMIN_JNDI_NAME;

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
		WebAppServer.serve(tomcat, port, "/apps", WEBAPP_DIR, jdbcUrl, user, password);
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
			WebAppServer.runScript(statement, SCHEMA_SCRIPT);
		}
	}
}
