/*
 * Splits the console's bundled MySQL schema script into separate statements and runs them in a
 * fresh MariaDB database through MariaDbTestDatabase. It also sets up a Hibernate session factory
 * on a given data source with the console's domain entities.
 */
package com.wellato.console;

import com.solvavo.middleware.utilities.MariaDbTestDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;

/**
 * A MariaDB database made from the console's shipped schema script, and the console's session factory on it.
 */
public final class ConsoleTestDatabase {

    private ConsoleTestDatabase() {
    }

    public static DataSource create(final String database) throws SQLException, IOException {
        final String script;
        try (InputStream in = ConsoleTestDatabase.class.getResourceAsStream("/console-schema-mysql.sql")) {
            // The whole script is read as UTF-8 before it is split.
            script = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        // Only lines that start with -- are dropped, so a comment that follows code on the same
        // line stays.
        final String withoutComments = Arrays.stream(script.split("\n"))
                .filter(line -> !line.startsWith("--")).collect(Collectors.joining("\n"));
        // Splitting only at a semicolon that ends a line keeps a semicolon inside a line whole,
        // and the blank pieces left by the split are dropped.
        final String[] statements = Arrays.stream(withoutComments.split(";\\s*\n"))
                .map(String::trim).filter(sql -> !sql.isEmpty()).toArray(String[]::new);
        return MariaDbTestDatabase.create(database, statements);
    }

    /**
     * The factory is returned without being built, so a caller must let it initialize before it
     * asks for a session factory.
     */
    public static LocalSessionFactoryBean sessionFactory(final DataSource dataSource) {
        final LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
        factory.setDataSource(dataSource);
        // Entities are found by scanning the domain package, and the MySQL 5 dialect is used
        // against the MariaDB server.
        factory.setPackagesToScan("com.wellato.console.admin.domain");
        final Properties properties = new Properties();
        properties.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5Dialect");
        factory.setHibernateProperties(properties);
        return factory;
    }
}
