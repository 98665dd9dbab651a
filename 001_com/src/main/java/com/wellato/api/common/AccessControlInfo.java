/*
 * Holds a user's role names and a map from resource name to permission names, serializable as XML
 * or as JSON with null fields left out. merge folds another instance into this one. Roles become
 * the deduplicated union of both arrays, and each resource's permission set gains the other
 * instance's permissions.
 */
package com.wellato.api.common;

import com.fasterxml.jackson.annotation.JsonInclude;

import flexjson.JSONSerializer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccessControlInfo {
    
    private static final Logger LOGGER = LogManager.getLogger(AccessControlInfo.class);

    private String[] roles;
    private Map<String, Set<String>> permissions;
    

    public AccessControlInfo() {
        // The default uses an empty role array and a mutable HashMap, so merge can add entries to
        // it.
        this(new String[0], new HashMap<String, Set<String>>());
    }

    public AccessControlInfo(String[] roles, Map<String, Set<String>> permissions){
        setRoles(roles);
        setPermissions(permissions);
    }

    public String[] getRoles()
    {
        return roles;
    }

    public void setRoles(String[] roles)
    {
        this.roles = roles;
    }

    public Map<String, Set<String>> getPermissions()
    {
        return permissions;
    }

    public void setPermissions(Map<String, Set<String>> permissions)
    {
        this.permissions = permissions;
    }

    @Override
    public String toString(){
        // flexjson deep-serializes the roles and nested permission sets, excluding class
        // properties, and logs the result at debug level.
        String serializedClaims = new JSONSerializer().exclude("*.class").deepSerialize(this);
        LOGGER.debug("Serialized Claims : {}", serializedClaims);
        return serializedClaims;
    }

    public void merge(AccessControlInfo appClaims){
        if (appClaims==null) {
            LOGGER.debug("Abort merge of {} with  NULL claims", this.toString());
            return;
        }
        
        // roles is replaced with a new array, but the permissions map is changed in place, so a
        // map passed in by a caller changes too and must be mutable.
        roles = mergeRoles(roles, appClaims.roles);
        mergePermissions(permissions, appClaims.permissions);
    }
    
    private static String[] mergeRoles(String[] leftRoles, String[] rightRoles){
        // The union goes through a HashSet, which drops duplicates and does not keep order; for
        // example, ["a","b"] and ["b","c"] give a, b and c in an unspecified order.
        Set<String> roleList = new HashSet<>(Arrays.asList(leftRoles));
        roleList.addAll(Arrays.asList(rightRoles));
        return roleList.toArray(new String[0]);
    }
    
    private static void mergePermissions(Map<String, Set<String>> mainPerms, Map<String, Set<String>> permsToMerge){
        Set<String> permissions;
        for(String resource : permsToMerge.keySet()){
            // Existing sets are extended in place, and new resources get a fresh HashSet so the
            // other instance's sets are not shared; for example, {doc:[read]} merged with
            // {doc:[write], img:[view]} gives doc:[read, write] and img:[view].
            if (mainPerms.containsKey(resource)){
                permissions = mainPerms.get(resource);
            }else{
                permissions = new HashSet<>();
                mainPerms.put( resource, permissions);
            }
            permissions.addAll(permsToMerge.get(resource));
        }
    }
}
