package com.fendenor.logger.logging.facade;

import com.fendenor.logger.Dimension;
import com.fendenor.logger.logging.helpers.Util;
import com.fendenor.logger.logging.wrapper.log4j2.LoggerFactoryLog4j2;
import com.fendenor.logger.logging.wrapper.log4j2.LoggerSLF4J;
import com.fendenor.logger.logging.wrapper.log4j2.MDCLog4j2;
import com.fendenor.logger.logging.wrapper.log4j2.MarkerFactoryLog4j2;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A wrapper for a logging framework such as Log4J.
 * 
 */
public final class LoggerFactory {
    
    // Delegated factories for logging facade
    private static AbstractLoggerFactory loggerFactory = null;
    /**
     * Package-visible so MDC and MarkerFactory can read the delegates directly.
     */
    protected static AbstractMDC mdc = null;
    protected static AbstractMarkerFactory markerFactory = null;
    
    // Cache of Loggers to reduce instantiation overhead
    private static ConcurrentMap<String, Logger> loggerMap = 
            new ConcurrentHashMap<String, Logger>();

    // A map of products to a corresponding logging config file
    private static ConcurrentHashMap<String, File> loggerConfigMap = 
            new ConcurrentHashMap<String, File>();   
    
    // A map of all PII search strings to their types, used to obfuscate logging
    private static ConcurrentHashMap<String, String> mapPII = 
    	new ConcurrentHashMap<String, String>();   
    private static String filePath = "json/PII.json";
    /**
     * Read once at class load. Setting the property later has no effect.
     */
    private static String propPIIFilePaths = System.getProperty ("fendenor.log.PIIproperties.filepath");
    private static String _allPIIFilePaths[] = null;

    // Flag to enable package-level logging
    private static boolean enablePkgLevelLogging = false;
    
    // Flag to indicate whether the location information should be included
    // by default.
    private static boolean enableLocation = true;
    
    static {
    	// Runs at class load, so the delegates exist before the first getLogger. A PII load
    	// failure here surfaces as ExceptionInInitializerError.
    	init ();      	 	
    }
    
    /**
     * Default initialisation function.
     */
    public static void init() {
        init ("DEFAULT");
    }

    /**
     * Product specific initialisation function.
     * 
     * @param sProduct
     *          the product name
     */    
    public static void init (final String sProduct) {
        // Only the first init for a product installs the delegates. Later calls for the same
        // product only reload PII.
        if (!loggerConfigMap.containsKey(sProduct) && sProduct != null) {
            loggerFactory = new LoggerFactoryLog4j2 ();
            mdc = new MDCLog4j2 ();
            markerFactory = new MarkerFactoryLog4j2 ();
            new LoggerSLF4J();
            // The empty File does not exist, so the product falls back to the default
            // configuration. The two-argument init can still register a real file for it later.
            loggerConfigMap.put (sProduct, new File (""));
        }
        // Runs on every call. Terms already in the map keep the type they were first given.
        initMapPII();
    }

    /**
     * Product specific initialisation function with an associated config file.
     * 
     * @param sProduct
     *          the product name
     * @param configFile
     *          the override config file
     */       
    public static void init (final String sProduct, final File configFile) {
        // This overload always replaces the delegates. The config file is recorded only if none is
        // registered or the registered one does not exist.
        if (sProduct != null) {
            loggerFactory = new LoggerFactoryLog4j2 ();
            mdc = new MDCLog4j2 ();
            markerFactory = new MarkerFactoryLog4j2 ();
            new LoggerSLF4J();
            if (!loggerConfigMap.containsKey(sProduct) ||
                (loggerConfigMap.containsKey(sProduct) && !loggerConfigMap.get(sProduct).exists())) {
                    loggerConfigMap.put (sProduct, configFile);
            }
        }
    }                
    
    /**
     * Leaves MDC and markers null until init runs again. The PII map and the flags are kept.
     */
    public static void reset () {
        loggerFactory = null;
        mdc = null;
        markerFactory = null;
        loggerMap.clear ();
        loggerConfigMap.clear ();
    }
    
    public static void reset (final String sProduct) {
        for (Iterator<String> it = loggerMap.keySet().iterator(); it.hasNext();) {
            if (it.next().startsWith(sProduct + "_")) {
                it.remove();
            }
        }
        loggerConfigMap.remove (sProduct);         
    }    
    
    public static AbstractMDC getMDC() {
    	return mdc;
    }
    
    public static AbstractMarkerFactory getMarkerFactory() {
        return markerFactory;
    }        
    
    public static Logger getLogger(final Class<?> clazz) {
        return getLogger ("DEFAULT", clazz.getName());
    }

    public static Logger getLogger(final String name) {
        return getLogger ("DEFAULT", name);
    }    
    
    public static Logger getLogger(final String productName, final String name) {
        
        // Cache key, e.g. product DEFAULT and name com.x.Foo give "DEFAULT_com.x.Foo".
        String sMappedName = productName + "_" + name;
        
        Logger logger = loggerMap.get (sMappedName);
        if (logger != null) {
            return logger;
        }

        // Get the logger from the selected facade
        Logger newInstance = null;
        // A product file is used only if it is registered and exists on disk. Otherwise the
        // default configuration applies.
        if (loggerConfigMap.containsKey (productName) && loggerConfigMap.get (productName).exists()) {
            newInstance = loggerFactory.getLogger (name, loggerConfigMap.get (productName));
        } else {
            newInstance = loggerFactory.getLogger (name);
        }
        Util.debugInternal("LoggerFactory.getLogger(" + sMappedName + ")", newInstance);

        // Add or get the logger from the map
        Logger oldInstance = loggerMap.putIfAbsent (sMappedName, newInstance);        
        return oldInstance == null ? newInstance : oldInstance;
    }    
         
	/**
	 * Returns a concurrent hash map of all the PII search terms to be obfuscated,
	 * mapped to their types
	 * 
	 * @return the PII search map
	 */
    public static ConcurrentHashMap<String, String> getMapPII() {
		return mapPII;
	}

    // initialise concurrent hash map of PII search terms
	private static void initMapPII() {
		try {
			// load the default PII properties file
			JSONArray jsonArray = loadConfigFile(filePath, false);
			// fill in the PII search map with the default PII properties
			fillPIIMap(jsonArray);
			//read in the additional PII search terms as mentioned in the system property	
			if (propPIIFilePaths != null) {
				// Paths are split on commas without trimming. For example, "a.json, b.json" looks
				// for " b.json".
				if (propPIIFilePaths.contains(",")) {
					_allPIIFilePaths = propPIIFilePaths.split(",");
					for (String _filePath : _allPIIFilePaths) {
						jsonArray = loadConfigFile (_filePath, true);
						fillPIIMap(jsonArray);
					}
				}
				else {
					jsonArray = loadConfigFile (propPIIFilePaths, true);
					fillPIIMap(jsonArray);
				}
			}
		} catch (Exception e) {
			// Any load or parse failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
    
	/**
	 * With bFullPath false a classpath resource is used if found, else the same path on disk. With
	 * true the path is always read from disk.
	 */
	private static JSONArray loadConfigFile(String filePath, boolean bFullPath) throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = bFullPath ? null : loader.getResourceAsStream (filePath);
	    JSONArray objList = null;
		try{
			if (in != null && !bFullPath) {
				objList = getJSONArray(in);
			}
			else {
				in = new FileInputStream(new File(filePath));
				objList = getJSONArray(in);
			}
		}
		catch (Exception e) {
			throw new RuntimeException (e);
		}
		finally {
			if (in != null) {
				in.close();
			}
		}
		return objList;
	}
    
	/**
	 * Closes the stream itself. The content must be a top-level JSON array.
	 */
	private static JSONArray getJSONArray (final InputStream in) throws Exception {
		JSONArray objList = null;
		try {
			Reader inputStreamReader = new InputStreamReader (in);
			objList = new JSONArray (new JSONTokener(inputStreamReader));
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally  {
			if (in != null) {
				in.close ();
			}
		}
		return objList;
	}
	
	/**
	 * Each object needs "search" and "type". For example, a search of ["First Name","IBAN"]
	 * becomes the terms "firstname" and "iban".
	 */
	private static void fillPIIMap(JSONArray jsonArray) {
		try {    
            Iterator<Object> iterator = jsonArray.iterator();
            while (iterator.hasNext()) {
               JSONObject jsonObj = (JSONObject) iterator.next();
               String search = jsonObj.get("search").toString();
               String type = jsonObj.get("type").toString();
               search = search.replace("[", "").replace("]", "");
               String [] searchString = search.split(",");
               // add all the search terms belonging to the type(category)
               for (String searchTerm : searchString) {
            	   String escaped = escapeCharacters(searchTerm);
            	   // The first type seen for a term wins. Default entries therefore take
            	   // precedence over the extra files.
            	   if (!mapPII.containsKey(escaped)) {
            		   mapPII.put(escaped, type);
            	   }
               }
            }
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/*
	 * Strip all special characters from the given string and return it 
	 * in lower case
	 */
	public static String escapeCharacters(String text) {  
		  // strip out everything that is not alphanumeric
		  text = text.replaceAll("[^A-Za-z0-9]", ""); 		  
		  return text.toLowerCase();		  
	}	
	
    /**
     * Return the logging context.
     * @return the log4j2 logger context
     */
    
    public static LoggerContext getLogContext () {
        // The cast requires log4j-core as the backend. Any other backend throws
        // ClassCastException.
        return (LoggerContext) LogManager.getContext(false);       
    }
    
    /**
     * Change the logging level
     * @param loggerName
     *          the logger name (processes)
     * @param level
     *          the log level
     */
    
    public static boolean changeLogLevel (final String loggerName, final String level) {
        boolean changed = false;
        org.apache.logging.log4j.core.Logger log = (org.apache.logging.log4j.core.Logger)
                LogManager.getLogger (loggerName);
        if (log != null) {
            Level currentLevel = log.getLevel();
            // An unrecognised level name falls back to the current level, so nothing changes and
            // false is returned.
            Level newLevel = Level.toLevel(level, currentLevel);
            if (!currentLevel.equals (newLevel)) {
                // Both the configuration and the live logger are updated.
                Configurator.setLevel(loggerName, newLevel);
                log.setLevel (newLevel);
                changed = true;
                Util.debugInternalMessage ("LoggerHelperLog4J2.setLogLevel() ", loggerName, level);
                Util.debugInternal("LoggerHelperLog4J2.setLogLevel()", log);
            }
        }
        return changed;
    }

    /**
     * Utility to get logger name from (dimension, module) pair.
     * @param dim
     *          Logging dimension
     * @param module
     *          module name
     * @return
     *          Logger name
     */
    
    public static String getLoggerName (final Dimension dim, final String module) {
        // For example, module "payments" gives dim + ".payments". A null or empty module gives the
        // dim alone.
        return (module != null && !module.isEmpty()) ? dim + "." + module : dim.toString();
    }
    
    /**
     * Check whether package level logging has been enabled 
     */
    
    public static boolean isPkgLevelLoggingEnabled () {
        return enablePkgLevelLogging;
    }
    
    /**
     * Set the package level logging flag
     */
    
    public static void setPkgLevelLogging (boolean enablePkgLevelLogging) {
        LoggerFactory.enablePkgLevelLogging = enablePkgLevelLogging;
    }    
    
    /**
     * Returns True if location fields are to be included
     * @return the location flag
     */
    public static boolean isEnableLocation() {
        return enableLocation;
    }
    
    /**
     * Set flag to enable location fields
     */
    public static void setEnableLocation(boolean enablePkgLocation) {
        LoggerFactory.enableLocation = enablePkgLocation;
    }        
}
