package com.wellato.console.job;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * Who is told when a job fails: mail ids and mail groups, each a comma-separated list. It goes
 * into the job notification as "NotifyList", in the same form as the service alerts' one.
 */
public class NotifyListBean implements Serializable {

    private static final long serialVersionUID = 2407715871522451937L;

    private String users;

    private String groups;

    /**
     * @return whether there is a user or a group to tell
     */
    public boolean hasDetails() {
        return StringUtils.isNotBlank(users) || StringUtils.isNotBlank(groups);
    }
}
