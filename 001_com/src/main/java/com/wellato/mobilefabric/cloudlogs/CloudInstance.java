/*
 * Immutable record of one cloud instance's id, type, state, launch time and private address. Each
 * is a string fixed at construction, and any of them may be null where the source had no value.
 */
package com.wellato.mobilefabric.cloudlogs;

/**
 * An EC2 instance of the cloud environment, as the logs pages list it.
 */
public class CloudInstance {

    private final String instanceId;
    private final String instanceType;
    private final String state;
    /**
     * Kept as text, so any sorting by it is textual, not chronological.
     */
    private final String launchTime;
    private final String privateIpAddress;

    public CloudInstance(final String instanceId, final String instanceType, final String state, final String launchTime,
            final String privateIpAddress) {
        this.instanceId = instanceId;
        this.instanceType = instanceType;
        this.state = state;
        this.launchTime = launchTime;
        this.privateIpAddress = privateIpAddress;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public String getInstanceType() {
        return instanceType;
    }

    public String getState() {
        return state;
    }

    public String getLaunchTime() {
        return launchTime;
    }

    public String getPrivateIpAddress() {
        return privateIpAddress;
    }
}
