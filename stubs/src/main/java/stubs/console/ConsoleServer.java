package stubs.console;

import com.solvavo.middleware.api.ServicesManagerHelper;
import com.wellato.console.admin.auth.CustomPasswordEncoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.commons.lang3.StringUtils;

import stubs.WebAppServer;
import stubs.runtime.RuntimeStandIn;

/**
 * Stands in for the application server the admin console (006_console, admin.war) is deployed to
 * and for its installer: an embedded Tomcat 9 that serves 006_console/src/main/webapp under the
 * context path /admin, with the MariaDB database bound as the admin data source under the JNDI name
 * jdbc/admin (the name WEB-INF/admin/serverconsole.properties gives). Before it starts, the
 * database is installed when it is not: created, given the console's schema
 * (console-schema-mysql.sql) when it has no users table, its seed rows (console-seed-mysql.sql)
 * when it has no roles, and the administrator when no user has its user id. The WAR's library
 * folder and dependency list, which the source folder lacks, are made at each start (addDownloads).
 * Beside the console it hosts the integration runtime's stand-in ({@link RuntimeStandIn}), as the
 * application server hosts the runtime the console calls on its own scheme, host and port.
 *
 * <pre>
 * CONSOLE_ADMIN_PASSWORD=... java -cp ... stubs.console.ConsoleServer [port [database]]
 * </pre>
 *
 * The port defaults to 8081 and the database to mfadmin (the apps web application's); the
 * environment variable CONSOLE_ADMIN_PASSWORD is the administrator's password, needed when the
 * administrator is made, and CONSOLE_ADMIN_USER its user id (admin). The system properties
 * console.db.server (jdbc:mariadb://127.0.0.1:3306/), console.db.user and console.db.password
 * (mftest) name the MariaDB server. Paths are taken from the folder it runs in, the repository root.
 */
public final class ConsoleServer {

	/** The JNDI name the admin database is bound under. */
	public static final String ADMIN_JNDI_NAME = WebAppServer.ADMIN_JNDI_NAME;

	/** The digest the console's password encoder bean (WEB-INF/applicationContext.xml) uses. */
	private static final String PASSWORD_DIGEST = "SHA-256";

	private static final String WEBAPP_DIR = "006_console/src/main/webapp";

	/** The sources of the middleware library, whose classes make the middleware-api jar. */
	private static final String MIDDLEWARE_SOURCES = "002_middleware/src/main/java";

	private static final String SCHEMA_SCRIPT = "/console-schema-mysql.sql";

	private static final String SEED_SCRIPT = "/console-seed-mysql.sql";

	private ConsoleServer() {
	}

	public static void main(final String[] args) throws Exception {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		final String database = args.length > 1 ? args[1] : "mfadmin";
		final String server = System.getProperty("console.db.server", "jdbc:mariadb://127.0.0.1:3306/");
		final String user = System.getProperty("console.db.user", "mftest");
		final String password = System.getProperty("console.db.password", "mftest");
		final String adminUser = StringUtils.defaultIfBlank(System.getenv("CONSOLE_ADMIN_USER"), "admin");
		install(server, database, user, password, adminUser, System.getenv("CONSOLE_ADMIN_PASSWORD"));
		final Tomcat tomcat = start(port, server + database, user, password);
		System.out.println("admin console: http://localhost:" + port + "/admin/login.jsp on database " + database);
		tomcat.getServer().await();
	}

	/**
	 * Starts the admin console.
	 *
	 * @param port the HTTP port, 0 for a free one (then read it from getConnector().getLocalPort())
	 * @param jdbcUrl the admin database
	 */
	public static Tomcat start(final int port, final String jdbcUrl, final String user, final String password)
			throws IOException, LifecycleException {
		final Tomcat tomcat = new Tomcat();
		final Context context = WebAppServer.serve(tomcat, port, "/admin", WEBAPP_DIR, jdbcUrl, user, password);
		// so the console's classes come from here too, not from the middleware-api jar of WEB-INF/lib
		((StandardContext) context).setDelegate(true);
		addDownloads(context, Files.createDirectories(Path.of(tomcat.getServer().getCatalinaBase().getPath(), "admin-war")));
		// the integration runtime, which the console calls on its own scheme, host and port
		RuntimeStandIn.deploy(tomcat);
		tomcat.start();
		return tomcat;
	}

	/**
	 * Makes what the admin WAR carries beside the console's source folder, in the given folder, and
	 * mounts it into the console: WEB-INF/lib/middleware-api-{build.version}.jar, the middleware
	 * library custom code is compiled against (the classes of 002_middleware on this class path), and
	 * WEB-INF/classes/dependencies.txt naming it (group:artifact:jar:version), which the downloads page
	 * lists and offers.
	 */
	static void addDownloads(final Context context, final Path folder) throws IOException {
		final Properties build = new Properties();
		try (InputStream in = Files.newInputStream(Path.of(WEBAPP_DIR, "WEB-INF", "build.properties"))) {
			build.load(in);
		}
		final String version = build.getProperty("build.version");
		final Set<String> middlewareClasses = new HashSet<>();
		try (Stream<Path> sources = Files.walk(Path.of(MIDDLEWARE_SOURCES))) {
			sources.map(source -> Path.of(MIDDLEWARE_SOURCES).relativize(source).toString().replace(File.separatorChar, '/'))
					.filter(name -> name.endsWith(".java")).forEach(name -> middlewareClasses.add(StringUtils.removeEnd(name, ".java")));
		}
		final Path lib = Files.createDirectories(folder.resolve("lib"));
		final Path classes = Files.createDirectories(folder.resolve("classes"));
		final Path classRoot;
		try {
			classRoot = Path.of(ServicesManagerHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(lib.resolve("middleware-api-" + version + ".jar")));
				Stream<Path> compiled = Files.walk(classRoot)) {
			for (Path classFile : (Iterable<Path>) compiled::iterator) {
				final String name = classRoot.relativize(classFile).toString().replace(File.separatorChar, '/');
				// a class of a middleware source file, or one nested in it (Outer$Inner.class)
				if (name.endsWith(".class") && middlewareClasses.contains(StringUtils.substringBefore(StringUtils.removeEnd(name, ".class"), "$"))) {
					jar.putNextEntry(new JarEntry(name));
					Files.copy(classFile, jar);
					jar.closeEntry();
				}
			}
		}
		Files.writeString(classes.resolve("dependencies.txt"), "com.solvavo.middleware:middleware-api:jar:" + version + "\n");
		final WebResourceRoot resources = new StandardRoot(context);
		resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/lib", lib.toString(), "/"));
		resources.addPreResources(new DirResourceSet(resources, "/WEB-INF/classes", classes.toString(), "/"));
		context.setResources(resources);
	}

	/**
	 * Installs the console's database where it is not yet: creates the database, its tables when it
	 * has no users table, the seed rows when it has no roles and the administrator with the
	 * ROLE_ADMIN role when no user has the administrator's user id.
	 *
	 * @param server the JDBC URL of the MariaDB server, ending with "/"
	 * @param adminPassword the administrator's password; only needed when the administrator is made
	 * @throws IllegalStateException when the administrator is to be made and no password is given
	 */
	public static void install(final String server, final String database, final String user, final String password,
			final String adminUser, final String adminPassword) throws SQLException, IOException {
		try (Connection connection = DriverManager.getConnection(server, user, password);
				Statement statement = connection.createStatement()) {
			statement.execute("CREATE DATABASE IF NOT EXISTS `" + database + "`");
			statement.execute("USE `" + database + "`");
			if (count(connection, "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = ? AND table_name = 'users'",
					database) == 0) {
				WebAppServer.runScript(statement, SCHEMA_SCRIPT);
			}
			if (count(connection, "SELECT COUNT(*) FROM roles") == 0) {
				WebAppServer.runScript(statement, SEED_SCRIPT);
			}
			if (count(connection, "SELECT COUNT(*) FROM users WHERE userid = ?", adminUser) == 0) {
				addAdministrator(connection, adminUser, adminPassword);
			}
		}
	}

	private static void addAdministrator(final Connection connection, final String adminUser, final String adminPassword)
			throws SQLException {
		if (StringUtils.isBlank(adminPassword)) {
			throw new IllegalStateException("The administrator " + adminUser
					+ " is not installed yet: set its password in CONSOLE_ADMIN_PASSWORD");
		}
		try (PreparedStatement insertUser = connection.prepareStatement(
				"INSERT INTO users (userid, name, password, enabled, deleted) VALUES (?, ?, ?, 1, 0)")) {
			insertUser.setString(1, adminUser);
			insertUser.setString(2, "Administrator");
			insertUser.setString(3, new CustomPasswordEncoder(PASSWORD_DIGEST).encode(adminPassword));
			insertUser.executeUpdate();
		}
		try (PreparedStatement insertRole = connection.prepareStatement("INSERT INTO user_roles (user_id, role_id)"
				+ " SELECT u.id, r.id FROM users u, roles r WHERE u.userid = ? AND r.name = 'ROLE_ADMIN'")) {
			insertRole.setString(1, adminUser);
			insertRole.executeUpdate();
		}
	}

	private static int count(final Connection connection, final String sql, final String... parameters)
			throws SQLException {
		try (PreparedStatement query = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				query.setString(i + 1, parameters[i]);
			}
			try (ResultSet rows = query.executeQuery()) {
				rows.next();
				return rows.getInt(1);
			}
		}
	}
}
