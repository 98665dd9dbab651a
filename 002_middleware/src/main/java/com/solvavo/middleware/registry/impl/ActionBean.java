package com.solvavo.middleware.registry.impl;

import java.io.Serializable;

/**
 * Something that changes between two published versions of an object service, with what happens
 * to it: CREATE, UPDATE or DELETE, or an empty action when only its parts change.
 */
public class ActionBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The actions of a diff.
     */
    public enum Actions {
        CREATE, UPDATE, DELETE;

        /**
         * @return whether the action is named so, ignoring case
         */
        public boolean nameEquals(final String action) {
            return name().equalsIgnoreCase(action);
        }
    }

    private String action;

    public ActionBean() {
    }

    public ActionBean(final String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAction(final String action) {
        this.action = action;
    }
}
