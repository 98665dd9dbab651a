/*
 * Attaches a log4j WriterAppender to the root logger, logs one error through Logger's E() path
 * with an added card-number tag, and checks the captured line. The finally block removes the
 * appender and refreshes the loggers, so later tests' output does not end up in this writer.
 */
package com.wellato.mobilefabric.fendenor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendenor.logger.data.Line;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.WriterAppender;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.junit.jupiter.api.Test;

class LoggerTest {

    /**
     * A server class's error line goes through the alert dimension to a log4j appender, with the
     * PII term of the test json/PII.json masked.
     */
    @Test
    void errorLogReachesLog4jAppenderWithPiiMasked() {
        StringWriter out = new StringWriter();
        // The pattern prints category, level and message, so the line starts with the logger name.
        WriterAppender appender = WriterAppender.newBuilder().setName("LoggerTest").setTarget(out)
                .setLayout(PatternLayout.newBuilder().withPattern("%c %p %m%n").build()).build();
        appender.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        LoggerConfig root = context.getConfiguration().getRootLogger();
        root.addAppender(appender, null, null);
        // Changes to the configuration reach existing loggers only after updateLoggers.
        context.updateLoggers();
        // Adding to a copy leaves the shared Logger.T list unchanged.
        List<Line.Entry> tags = new ArrayList<>(Logger.T);
        // The 16-digit value is expected back as 12 asterisks and its last four digits.
        tags.add(new Line().new Entry("cardNumber", "4111111111111111"));
        try {
            // The {} placeholder is filled with 42 in the logged msg field.
            Logger.getLogger(LoggerTest.class).E().errorLog(tags, "payment {} failed", 42);
        } finally {
            root.removeAppender("LoggerTest");
            context.updateLoggers();
        }

        String line = out.toString();
        // The category is the class name with an ALERT. prefix.
        assertTrue(line.startsWith("ALERT.com.wellato.mobilefabric.fendenor.LoggerTest ERROR "), line);
        assertTrue(line.contains("cardNumber=\"************1111\""), line);
        assertTrue(line.contains("msg=\"payment 42 failed\""), line);
    }
}
