package com.wellato.console;

import com.solvavo.middleware.utilities.MariaDbTestDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;

/**
 * A MariaDB database made from the console's shipped schema script.
 */
public final class ConsoleTestDatabase {

    private ConsoleTestDatabase() {
    }

    public static DataSource create(final String database) throws SQLException, IOException {
        final String script;
        try (InputStream in = ConsoleTestDatabase.class.getResourceAsStream("/console-schema-mysql.sql")) {
            script = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        final String withoutComments = Arrays.stream(script.split("\n"))
                .filter(line -> !line.startsWith("--")).collect(Collectors.joining("\n"));
        final String[] statements = Arrays.stream(withoutComments.split(";\\s*\n"))
                .map(String::trim).filter(sql -> !sql.isEmpty()).toArray(String[]::new);
        return MariaDbTestDatabase.create(database, statements);
    }
}
