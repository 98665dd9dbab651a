/*
 * Runs once at web application startup. It builds the middleware configuration paths from the
 * middleware home, then checks that the home directory, middleware.properties and the thin client
 * device detection XML exist and are readable. Each check only logs its outcome and never stops
 * startup. Finally it loads the device detection rules. The detection file path is published
 * through the static tcPropertiesPath, which WAPDeviceDetectionUtility reads in its static
 * initializer, so that class must not be initialised before contextInitialized has set the path.
 */
package com.wellato.web.util;

import com.wellato.mobilefabric.fendenor.Logger;
import com.solvavo.middleware.utilities.ConfigPathUtil;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

@WebListener
public class TCValidationListener implements ServletContextListener{
	
	private static final Logger LOGGER = Logger.getLogger(TCValidationListener.class);

	public static final String MIDDLEWARE_HOME_PROPERTY = "middleware.home";
	
	/**
	 * Appended to the home directory, e.g. home "/opt/mw" gives
	 * "/opt/mw/middleware/middleware-bootconfig/tc/deviceDetectionLogic.xml" for the detection
	 * file.
	 */
	public static final String MIDDLEWARE_HOME_CONFIG = "/middleware/middleware-bootconfig/";
	
	public static final String DEVICE_DB_DATASOURCE = "konycentral.datasource";
	
	private static String middlewareHome;
	
	private static String middlewareProperties;
	
	private static String thinClientConfig;
	
	private String tcDetectionFile;
	
	/**
	 * Static mirror of tcDetectionFile, written only by setTcDetectionFile, so other classes can
	 * read the path without a listener instance.
	 */
	private static String tcPropertiesPath; 

	@Override
	public void contextInitialized(ServletContextEvent contextEvent){
		final String mwHome = ConfigPathUtil.getMiddlewareHome();
		LOGGER.D().debugLog(Logger.T, "Starting the validation of middleware environment");
		readMiddlewareHome(mwHome);
		middlewareProperties = middlewareHome + MIDDLEWARE_HOME_CONFIG + "middleware.properties";
		setThinClientConfig(middlewareHome + MIDDLEWARE_HOME_CONFIG + "tc/");
		setTcDetectionFile(thinClientConfig + "deviceDetectionLogic.xml");
		LOGGER.D().debugLog(Logger.T, "Looking up for middleware.properties at {}", middlewareProperties);
		readMiddlewareProperties();
		LOGGER.D().debugLog(Logger.T, "Looking for thin client devicedetection file {}", tcDetectionFile);
		readTCProperties();
		// Calling a static method here is what triggers WAPDeviceDetectionUtility's class
		// initialisation, which parses the file at tcPropertiesPath. It must stay after
		// setTcDetectionFile, or the loader would see a null path and leave its rules null.
		WAPDeviceDetectionUtility.getDeviceDetection();
	}
	
	private void readTCProperties() {
		try {
			File tcProps = new File(getTcDetectionFile());
			if (tcProps.exists() && tcProps.canRead()) {
				LOGGER.D().debugLog(Logger.T, "Successfully validated the availability the thin client device detection file at {}", tcDetectionFile);
			} else {
				LOGGER.E().errorLog(Logger.T, "Unable to locate the file {}. Please make sure its available and readable", tcDetectionFile);
			}
			
		} catch(Exception e) {
			// Exceptions from the file checks are only logged, so the listener never aborts
			// startup.
			LOGGER.E().errorLog(Logger.T, "Unable to locate the file {}. Please make sure its available and readable", tcDetectionFile, e);
		}
	}
	
	private void readMiddlewareHome(final String mwHome){
		if(mwHome == null) {
			LOGGER.D().debugLog(Logger.T, "Could not read the {} system property."
					+ "Please verify if the -D {} property is properly setup before the server is started.", MIDDLEWARE_HOME_PROPERTY, MIDDLEWARE_HOME_PROPERTY);
		} else {
			LOGGER.D().debugLog(Logger.T, "Successfully read the {} property. Value : {}", MIDDLEWARE_HOME_PROPERTY, mwHome);
			setThinClientConfig(mwHome + MIDDLEWARE_HOME_CONFIG + "tc/");
			setTcDetectionFile(thinClientConfig + "deviceDetectionLogic.xml");
			middlewareHome = mwHome;
			File mwHomeFolder = new File(mwHome);
			// A missing or unreadable home directory is logged, but the paths computed from it are
			// kept.
			if(!(mwHomeFolder.exists() && mwHomeFolder.canRead())) {
				LOGGER.E().errorLog(Logger.T, "Unable to locate the directory {}. Please make sure its available and readable", middlewareHome);
			}
		}
	}
	
	private void readMiddlewareProperties() {
		try {
			File mwProps = new File(middlewareProperties);
			if (mwProps.exists() && mwProps.canRead()) {
				LOGGER.E().errorLog(Logger.T, "Successfully validated the availability the middleware.properties at {} ", middlewareProperties);			
			} else {
				// As with the other checks, a missing file is only logged and contextInitialized
				// carries on to the detection file.
				LOGGER.E().errorLog(Logger.T, "Unable to locate the file {}. Please make sure its available and readable", middlewareProperties);
			}
		} catch(Exception e) {
			LOGGER.E().errorLog(Logger.T, "Unable to locate the file {}. Please make sure its available and readable", middlewareProperties, e);
		}
	}
	
	public static String getTCPropertiesPath() {
		return tcPropertiesPath;
	}
	
	@Override
	public void contextDestroyed(ServletContextEvent contextEvent){
		//Nothing to implement now
	}
	
	public static String getThinClientConfig() {
		return thinClientConfig;
	}

	public static void setThinClientConfig(String thinclientConfig) {
		TCValidationListener.thinClientConfig = thinclientConfig;
	}

	public String getTcDetectionFile() {
		return tcDetectionFile;
	}

	public void setTcDetectionFile(String tcDetectionFile) {
		this.tcDetectionFile = tcDetectionFile;
		tcPropertiesPath = tcDetectionFile;
	}
}
