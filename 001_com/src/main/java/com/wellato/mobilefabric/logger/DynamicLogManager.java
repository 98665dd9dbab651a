package com.wellato.mobilefabric.logger;

import com.wellato.mobilefabric.fendenor.Logger;
import com.wellato.mobilefabric.util.LogLevelConstants;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.ThreadContext;

/**
 * Use a DynamicLogManager object to set the log level to a different, more verbose level for existing thread when some log
 * criteria has been met. The following example:
 * 
 * <pre>
 * {@code
 * 
 * // Create a log manager instance…
 * DynamicLogManager logManager = DynamicLogManager.create("myKey");
 * logManager.add("LevelCriteria", criteriaJson);
 * 
 * // Attempt to replace the current log level (associated with "myKey") as follows:
 * logManager.matchAndSetLevel("LevelCriteria", value);
 * 
 * // Check the current log level like this...
 * String logLevel = ThreadContext.get("myKey");
 * 
 * // Finally, reset the level to ensure recycled threads don't pollute the
 * // logging system!
 * logManager.resetLevel();
 * }
 * </pre>
 */

public final class DynamicLogManager {
    
    // The only way to create a dynamic log manager is by calling DynamicLogManager.create(…)
    public static DynamicLogManager create(String filterKey) {
        return new DynamicLogManager(filterKey);
    }
    
    private static final Logger LOGGER = Logger.getLogger(DynamicLogManager.class);
    
    private final String filterKey; // The ThreadContext key holding the filter's log level.
    private final Map<String, DynamicLogCriteria> criteriaMap;
    
    public static final String LOG_LEVEL_OVERRIDE_HEADER_NAME = "X-Voltmx-Log-Level-Override";
    public static final String LOG_LEVEL_OVERRIDE_CRITERIA_NAME = "KONY_LOGFILTER_LOG_LEVEL_OVERRIDE";
    
    private DynamicLogManager(String filterKey) {
        super();
        
        if (StringUtils.isBlank(filterKey)) {
            throw new IllegalArgumentException("filterKey cannot be null, empty or blank.");
        }
        
        this.filterKey = filterKey;
        // Criteria names are looked up ignoring case, so names that differ only in case replace
        // each other.
        criteriaMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        
        LOGGER.D().debugLog(Logger.T, "DynamicLogManager created. Filter key: {}", filterKey);
    }
    
    /**
     * @return filterKey of current log
     */
    public String getFilterKey() {
        return filterKey;
    }
    
    /**
     * Adds the specified criteria to this log manager.
     * 
     * @param criteria
     *            the criteria to add, a name/criteria pair is added to a dynamic log criteria set so that a
     *            thread’s log level can be successfully set when the criteria in question is matched.
     * @return this (DynamicLogManager instance) to allow chaining
     */
    public DynamicLogManager add(DynamicLogCriteria criteria) {
        if (criteria == null) {
            throw new IllegalArgumentException("criteria cannot be null.");
        }
        
        // A criteria with the same name as an existing one replaces it.
        criteriaMap.remove(criteria.getName());
        criteriaMap.put(criteria.getName(), criteria);
        
        LOGGER.I().infoLog(Logger.T, "Added criteria: {}", criteria);
        
        return this;
    }
    
    /**
     * Adds the specified criteria to this log manager.
     * 
     * @param criteriaName
     *            the name of the criteria to add, must be not {@code null}, empty or blank.
     * @param criteriaJson
     *            the criteria set for the criteriaName, must be not {@code null}, empty or blank.
     * @return this (DynamicLogManager instance) to allow chaining
     */
    public DynamicLogManager add(String criteriaName, String criteriaJson) {
        return add(DynamicLogCriteriaHelper.parseAndBuild(criteriaName, criteriaJson));
    }
    
    /**
     * Checks the match value against the named criteria and updates the log level on a match.
     * <ol>
     * <li>
     * On a match, the matched level is stored in {@link ThreadContext} under the criteria name. If more than one
     * criteria of the same name was added then the most recently added one is used.</li>
     * <li>
     * If the matched level is less specific (more verbose) than the current level of this manager's key, it
     * replaces that level.</li>
     * </ol>
     * 
     * @param criteriaName
     *            the name of the criteria to consider, must be not {@code null}, empty or blank.
     * @param matchValue
     *            the match value for the criteria to consider. If it's not a match, then the log level is not changed.
     */
    public void matchAndSetLevel(String criteriaName, String matchValue) {
        if (StringUtils.isBlank(criteriaName)) {
            throw new IllegalArgumentException("criteriaName cannot be null, empty or blank.");
        }
        
        DynamicLogCriteria criteria = criteriaMap.get(criteriaName);
        if (criteria != null) {
            String matchLevel = criteria.match(matchValue);
            if (StringUtils.isNotBlank(matchLevel)) {
                
                // A level name that log4j does not recognize falls back to KONY_DEFAULT_OFF_LEVEL.
                Level level = Level.toLevel(matchLevel, LogLevelConstants.KONY_DEFAULT_OFF_LEVEL);
                
                // The criteria's own level is stored even when the filter level is not raised, so
                // resetCriteriaLevel can later recompute from it.
                ThreadContext.put(criteria.getName(), matchLevel); // Set the override "context"
                
                // The filter level only ever becomes more verbose here. With the filter at INFO, a
                // DEBUG match replaces it but an ERROR match does not. With no filter level set,
                // the comparison is against the default level.
                if (level.isLessSpecificThan(getThreadContextLevel(filterKey))) {
                    ThreadContext.put(filterKey, matchLevel);
                    LOGGER.D().debugLog(Logger.T, "Log level changed to {} for criteria {}", matchLevel, criteriaName);
                } else {
                    LOGGER.D().debugLog(Logger.T, "No change in log level as it is already {}", level);
                }
            } else   {
                LOGGER.D().debugLog(Logger.T, "The value for criteria did not match. Criteria name: {}", criteriaName);
            }
        } else   {
            LOGGER.D().debugLog(Logger.T, "No criteria found. Criteria name: {}", criteriaName);
        }
    }
    
    /**
     * Resets the level set for the specified criteria using the following procedure:
     * <ol>
     * <li>
     * Removes the criteria's level from the thread local context if present
     * </li>
     * <li>
     * If the filter level was set by that criteria, recomputes it from the levels of the criteria of this manager
     * </li>
     * </ol>
     * 
     * @param criteriaName
     *            the name of the criteria to consider, must be not {@code null}, empty or blank.
     */
    public void resetCriteriaLevel(String criteriaName) {
        if (StringUtils.isBlank(criteriaName)) {
            throw new IllegalArgumentException("criteriaName cannot be null, empty or blank.");
        }
        
        DynamicLogCriteria criteria = criteriaMap.get(criteriaName);
        if (criteria != null) {
            criteriaName = criteria.getName();
        }
        String criteriaLevel = ThreadContext.get(criteriaName);
        if (StringUtils.isNotBlank(criteriaLevel)) {
            LOGGER.D().debugLog(Logger.T, "Resetting level to default for criteria {}", criteriaName);
            ThreadContext.remove(criteriaName); // Clear the criteria override
            
            String filterLevel = ThreadContext.get(filterKey);
            
            // Strings equal ignoring case are taken to mean this criteria set the filter level. If another
            // criteria holds the same level, the recompute below restores it.
            if (criteriaLevel.equalsIgnoreCase(filterLevel)) {
                LOGGER.D().debugLog(Logger.T, "Recomputing filter level after resetting level for criteria {}",
                        criteriaName);
                // With the key removed, getThreadContextLevel(filterKey) returns the default
                // level, so the loop ends up keeping the most verbose level still held by any
                // criteria.
                ThreadContext.remove(filterKey); // Clear the filter level before recomputing it
                
                // For example, after resetting A=DEBUG with B=INFO still set, the filter becomes
                // INFO. If no other criteria is set, the filter key stays absent.
                for (String otherCriteriaName : criteriaMap.keySet()) {
                    Level level = getThreadContextLevel(otherCriteriaName);
                    if (ThreadContext.containsKey(otherCriteriaName)
                            && level.isLessSpecificThan(getThreadContextLevel(filterKey))) {
                        // The level is stored as log4j's level name, which may differ in case from
                        // the string the criteria supplied.
                        ThreadContext.put(filterKey, level.toString());
                        LOGGER.D().debugLog(Logger.T, "Log level changed to {} after resetting criteria {}",
                                ThreadContext.get(filterKey),
                                criteriaName);
                    }
                }
            }
        }
    }
    
    /**
     * Removes the filterKey and the levels of all criteria of this manager from thread local, restoring the
     * default level.
     */
    public void resetLevel() {
        LOGGER.D().debugLog(Logger.T, "Resetting level to default");
        // Only keys known to this manager are removed; other ThreadContext entries stay.
        ThreadContext.remove(filterKey);
        for (String criteriaName : criteriaMap.keySet()) {
            ThreadContext.remove(criteriaName);
        }
    }
    
    /**
     * Returns the thread local log level for specified key or the default log level for the specified key.
     * 
     * @param key
     *            the key is used to determine log level.
     * @return the threadContext’s level for the key, otherwise the default log level.
     */
    public static Level getThreadContextLevel(String key) {
        // An absent or unrecognized value yields KONY_DEFAULT_OFF_LEVEL.
        return Level.toLevel(ThreadContext.get(key), LogLevelConstants.KONY_DEFAULT_OFF_LEVEL);
    }
    
}
