package com.wellato.console.tools.api;

import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unused")
public class HealthCheckInfo
{
    public static final String PASSED = "Passed";
    public static final String FAILED = "Failed";
    public static final String NOT_CHECKED = "Not Checked";

    private String overallStatus;
    private String mobileFabricVersion;
    private final Map<String, String> componentsStatus;

    public HealthCheckInfo()
    {
        overallStatus = FAILED;
        componentsStatus = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    }

    public String getOverallStatus()
    {
        return overallStatus;
    }

    public boolean isOverallPassed()
    {
        return isPassed(overallStatus);
    }

    /**
     * Recalculate overall status based on the status of all components added so far
     * The overall status is Passed only when there's at least 1 component and
     * the status of all components is Passed or Not Checked
     */
    public void computeOverallStatus()
    {
        boolean overallStatus = componentsStatus.size() > 0;
        for (String status: componentsStatus.values())
        {
            overallStatus &= isPassed(status);
            if (!overallStatus)
                break;
        }
        this.overallStatus = overallStatus ? PASSED : FAILED;
    }

    public String getMobileFabricVersion()
    {
        return mobileFabricVersion;
    }

    public void setMobileFabricVersion(String mobileFabricVersion)
    {
        this.mobileFabricVersion = mobileFabricVersion;
    }

    public Map<String, String> getComponentsStatus()
    {
        return componentsStatus;
    }

    /**
     * Add component status - status can be Passed, Failed, or Not Checked
     * Component names are case-insensitive
     *
     * @param componentName   component name, such as Middleware, Database, etc
     * @param status          Passed, Failed, or Not Checked
     */
    public void addComponentStatus(String componentName, String status)
    {
        componentsStatus.put(componentName, status);
    }

    private static boolean isPassed(String status)
    {
        // Not Checked is considered to be passed as well
        return !status.contains(FAILED);
    }
}
