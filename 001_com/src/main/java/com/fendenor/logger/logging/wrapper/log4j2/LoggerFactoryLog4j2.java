package com.fendenor.logger.logging.wrapper.log4j2;

import com.fendenor.logger.logging.facade.AbstractLoggerFactory;
import com.fendenor.logger.logging.facade.Logger;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.spi.LoggerContext;
import org.apache.logging.log4j.status.StatusLogger;

public class LoggerFactoryLog4j2 extends AbstractLoggerFactory {

	/**
	 * Disable the StatusLogger by default
	 */
    static {
        // Runs once when the class loads, before this factory creates any context, so Log4j's own
        // status output stays off.
        StatusLogger.getLogger().setLevel(Level.OFF);
    }
    
    @Override
    public Logger getLogger(final String loggerName) {  
    	// The lookup goes through the thread's context class loader, so callers under different
    	// loaders can get different contexts.
    	LoggerContext loggerContext = LogManager.getContext(Thread.currentThread().getContextClassLoader(), false);
    	org.apache.logging.log4j.Logger delegate = loggerContext.getLogger(loggerName);
    	
    	return new LoggerLog4j2(delegate);
    }
    
    /**
     * Load a logger from a separate context configured by the given file.
     * 'name' identifies the new context and is also the logger name.
     */
    @Override
    public Logger getLogger(final String name, final File configFile) {  
    	// The name is passed as both the external context and the context name. The configuration
    	// comes from the file's URI, and no class loader is given.
    	LoggerContext loggerContext = LogManager.getContext((ClassLoader) null, false, name, configFile.toURI(), name);
    	org.apache.logging.log4j.Logger delegate = loggerContext.getLogger(name);
    	
    	return new LoggerLog4j2(delegate);
    }
}
