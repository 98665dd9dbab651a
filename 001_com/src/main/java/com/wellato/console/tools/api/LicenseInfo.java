/*
 * Mutable bean reporting license state: whether it is activated, a message, and the environment,
 * capacity, type, subscription period, last validation and who configured it. Dates and capacity
 * are kept as plain strings, so nothing here parses them or checks their range. The getters return
 * whatever was set, or null when nothing was.
 */
package com.wellato.console.tools.api;

public class LicenseInfo
{
    /**
     * Defaults to false, so a bean whose setter was never called reads as not activated.
     */
    private boolean activated;
    private String message;
    private String environmentType;
    /**
     * A string rather than a number, so it can hold any text the source supplies, and any
     * comparison on it is textual.
     */
    private String licenseCapacity;
    private String licenseType;
    /**
     * Start and end are independent strings, and nothing here relates one to the other.
     */
    private String subscriptionStartDate;
    private String subscriptionEndDate;
    private String lastLicenseValidation;
    private String licenseConfiguredBy;

    public boolean isActivated()
    {
        return activated;
    }

    public void setActivated(boolean activated)
    {
        this.activated = activated;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getEnvironmentType()
    {
        return environmentType;
    }

    public void setEnvironmentType(String environmentType)
    {
        this.environmentType = environmentType;
    }

    public String getLicenseCapacity()
    {
        return licenseCapacity;
    }

    public void setLicenseCapacity(String licenseCapacity)
    {
        this.licenseCapacity = licenseCapacity;
    }

    public String getLicenseType()
    {
        return licenseType;
    }

    public void setLicenseType(String licenseType)
    {
        this.licenseType = licenseType;
    }

    public String getSubscriptionStartDate()
    {
        return subscriptionStartDate;
    }

    public void setSubscriptionStartDate(String subscriptionStartDate)
    {
        this.subscriptionStartDate = subscriptionStartDate;
    }

    public String getSubscriptionEndDate()
    {
        return subscriptionEndDate;
    }

    public void setSubscriptionEndDate(String subscriptionEndDate)
    {
        this.subscriptionEndDate = subscriptionEndDate;
    }

    public String getLastLicenseValidation()
    {
        return lastLicenseValidation;
    }

    public void setLastLicenseValidation(String lastLicenseValidation)
    {
        this.lastLicenseValidation = lastLicenseValidation;
    }

    public String getLicenseConfiguredBy()
    {
        return licenseConfiguredBy;
    }

    public void setLicenseConfiguredBy(String licenseConfiguredBy)
    {
        this.licenseConfiguredBy = licenseConfiguredBy;
    }
}
