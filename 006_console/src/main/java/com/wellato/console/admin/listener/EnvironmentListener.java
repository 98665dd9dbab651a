/*
 * Callback contract for environment events: a change returns a string, while a delete returns an
 * EnvironmentDeleteStatus and may be told to remove stored data.
 */
package com.wellato.console.admin.listener;

import com.wellato.console.admin.util.EnvironmentDeleteStatus;
import com.solvavo.middleware.tenant.TenantException;

import java.util.Map;

import javax.servlet.ServletContext;

public interface EnvironmentListener {

    String onEnvironmentChange(Map<String, String> envDetails, ServletContext context) throws TenantException;

    EnvironmentDeleteStatus onEnvironmentDelete(String envId, boolean deleteData, ServletContext context)
            ;

}
