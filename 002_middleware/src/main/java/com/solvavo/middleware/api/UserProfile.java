package com.solvavo.middleware.api;

/**
 * The signed-in user as the identity handler reads it from the gateway.
 */
public class UserProfile {

    private final String userId;
    private final String firstName;
    private final String lastName;
    private final String email;

    public UserProfile(String userId, String firstName, String lastName, String email) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }
}
