/*
 * Lists the two user configuration groups, each with a short ID and a display name; toString gives
 * the display name, and Jackson maps incoming IDs to values through getGroupFromId.
 */
package com.wellato.console.admin.service;

import com.fasterxml.jackson.annotation.JsonCreator;

import org.apache.commons.lang3.StringUtils;

public enum UserConfigGroup {

    SC("SC", "Server Configuration"), CC("CC", "Client Configuration");

    private final String groupId;
    private final String groupName;

    UserConfigGroup(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    @Override
    public String toString() {
        return this.getGroupName();
    }

    /**
     * Trims the input and ignores case, so " sc " returns SC; blank or unknown IDs throw
     * IllegalArgumentException with no message.
     */
    @JsonCreator
    public static UserConfigGroup getGroupFromId(String id) {
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException();
        }
        for (UserConfigGroup group : UserConfigGroup.values()) {
            if (group.getGroupId().equalsIgnoreCase(id.trim())) {
                return group;
            }
        }
        throw new IllegalArgumentException();
    }
}
