package com.wellato.sd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/* 
 * Enum listing the types of projects that 
 * exist in the Service Documents and helper
 * methods to determine to group certain set of project types
 * 
 */
public enum ProjectType {
    /**
     * The first argument is the name that is persisted and returned by toString(). fromString
     * matches it case-insensitively, so two constants must never share a name that differs only in
     * case.
     */
    KONY_INTEGRATION_SERVICE("integration", "Integration Service"),
    KONY_IDENTITY_SERVICE("identity", "Identity Service"),
    KONY_OBJECT_SERVICE("objectSvc", "Object Service"),
    KONY_WORKFLOW_SERVICE("workflow", "Workflow Service"),
    KONY_SYNC_SERVICE("sync", "Sync Service"),
    KONY_NOTIFICATION_SERVICE("messaging", "Engagement Service"),
    KONY_ORCHESTRATION_SERVICE("orchestration", "Orchestration Service"),
    KONY_CUSTOM_CODE("customcode", "Custom Code"),
    KONY_CUSTOM_DATA_ADAPTER("customdataadapter", "Custom Data Adapter"),
    KONY_MBAAS_APP_SERVICE("mbaasapp", "Custom App"),
    KONY_IDE_INTEGRATION_SERVICE("integration/ide", "IDE Integration Service"),
    KONY_IDE_ORCHESTRATION_SERVICE("orchestration/ide", "IDE Orchestration Service"),
    KONY_NODEJS_SERVICE("nodejs", "Node.js Service"),
    KONY_DEV_PORTAL("devportal", "Dev Portal"),
    KONY_EXTENDED_INTEGRATION("extended_integration", "Extended Integration Service"),
    KONY_EXTENDED_OBJECT("extended_objectSvc", "Extended Object Service");
    
    /* This name is used for persisting in mappings and SD APIs related functions */
    private final String name;
    
    /*
     * The friendly name used in responses and exceptions
     */
    private final String friendlyName;
    
    ProjectType(String name, String friendlyName) {
        this.name = name;
        this.friendlyName = friendlyName;
    }
    
    /**
     * Returns the Friendly Name for the project
     * useful for displaying to user/UI instead of the actual operational
     * name that the Project is registered with
     * 
     * @return
     */
    public String getFriendlyName() {
        return friendlyName;
    }
    
    /**
     * Returns the persisted name, not the constant name. The static lists below hold these
     * strings. Use fromString, not valueOf, to map a stored name back to a constant.
     */
    @Override
    public String toString(){
       return this.name;
    }
    
    /**
     * Case insensitive name check 
     * @param otherName
     * @return
     */
    public boolean equalsName(String otherName){
    	// A null otherName gives false, because String.equalsIgnoreCase returns false for null.
    	return name.equalsIgnoreCase(otherName);
    }
    
    /**
     * Returns the ProjectType Enum for the argument name
     * 
     * @param text 
     * @return the corresponding {@link ProjectType} enumeration 
     * (or <code>null</code> if none of the {@link ProjectType} contains
     * {@link ProjectType#name} as <code>text</code>)
     */
    public static ProjectType fromString(String text){

    	// Matching ignores case, so "OBJECTSVC" finds KONY_OBJECT_SERVICE. Null or an unknown name
    	// falls through to null.
    	for(ProjectType pt:ProjectType.values()){
    		if(pt.equalsName(text)){
    			return pt;
    		}
    	}
    	return null;
    }

    /**
     * Return the list of all the Services known to the Service Documents
     * 
     * @return
     */
    public static List<String> getAllServices() {
        // These are the middleware services plus identity. Arrays.asList gives a fixed-size list,
        // so callers must copy it before adding or removing.
        return Arrays.asList(KONY_INTEGRATION_SERVICE.toString(), KONY_OBJECT_SERVICE.toString(),
                KONY_ORCHESTRATION_SERVICE.toString(), KONY_IDE_INTEGRATION_SERVICE.toString(),
                KONY_WORKFLOW_SERVICE.toString(), KONY_IDE_ORCHESTRATION_SERVICE.toString(),  KONY_IDENTITY_SERVICE.toString());
    }
    
    /**
     * Return the list of all the Middleware services known to the Service Documents
     * 
     * @return
     */
    public static List<String> getAllMiddlewareServices() {
        return Arrays.asList(KONY_INTEGRATION_SERVICE.toString(), KONY_OBJECT_SERVICE.toString(),
                KONY_ORCHESTRATION_SERVICE.toString(), KONY_IDE_INTEGRATION_SERVICE.toString(),
                KONY_WORKFLOW_SERVICE.toString(), KONY_IDE_ORCHESTRATION_SERVICE.toString());
    }
    
    /**
     * Return the list of software services like Object, integration services that
     * can have child linked services linked to them
     * 
     */
    public static List<String> getServicesWithChildServices() {
        // The copy is needed because removeAll on the fixed-size Arrays.asList result throws
        // UnsupportedOperationException. The result is objectSvc, orchestration, workflow and
        // orchestration/ide.
        List<String> middlewareServices = new ArrayList<>(getAllMiddlewareServices());
        middlewareServices.removeAll(getAllIntegrationServices());
        return middlewareServices;
    }
    
    /**
     * Return the list of all the Integration services known to the Service Documents
     * 
     * @return
     */
    public static List<String> getAllIntegrationServices() {
        return Arrays.asList(KONY_INTEGRATION_SERVICE.toString(), KONY_IDE_INTEGRATION_SERVICE.toString());
    }
    
    /**
     * Return the list of all the orchestration services known to the Service Documents
     * 
     * @return
     */
    public static List<String> getAllOrchestrationServices() {
        return Arrays.asList(KONY_ORCHESTRATION_SERVICE.toString(), KONY_IDE_ORCHESTRATION_SERVICE.toString());
    }
    
    /**
     * Return the list of integration and orchestration services known to the Service Documents
     * 
     * @return a list of integration and orchestration service project types
     */
    public static List<String> getIntegrationAndOrchestrationServices(boolean includeLegacy) {
        // includeLegacy adds the "/ide" variants of integration and orchestration.
        return includeLegacy ?
               Arrays.asList(KONY_INTEGRATION_SERVICE.toString(), KONY_IDE_INTEGRATION_SERVICE.toString(),
                KONY_ORCHESTRATION_SERVICE.toString(), KONY_IDE_ORCHESTRATION_SERVICE.toString()) :             
               Arrays.asList(KONY_INTEGRATION_SERVICE.toString(), KONY_ORCHESTRATION_SERVICE.toString());
    }
    
    /**
     * Return the list of integration and object services known to the Service Documents
     * 
     * @return a list of integration and object service project types
     */
    public static List<String> getIntegrationAndObjectServices(boolean includeLegacy){
    	return includeLegacy ?
                Arrays.asList(KONY_INTEGRATION_SERVICE.toString(),
                        KONY_IDE_INTEGRATION_SERVICE.toString(), KONY_OBJECT_SERVICE.toString()) :
               Arrays.asList(KONY_INTEGRATION_SERVICE.toString(), KONY_OBJECT_SERVICE.toString());
    }
    
    /**
     * Return the kind of identity services known to the Service Documents
     * 
     * @return a list of identity service project types
     */
    public static List<String> getIdentityServices() {
        return Arrays.asList(KONY_IDENTITY_SERVICE.toString());
    }

    /**
     * Integration, object and workflow service names. includeLegacy also adds integration/ide.
     */
    public static List<String> getIntegObjectWorkflowServices(boolean includeLegacy) {
        return includeLegacy ?
               Arrays.asList(KONY_INTEGRATION_SERVICE.toString(), KONY_IDE_INTEGRATION_SERVICE.toString(), KONY_OBJECT_SERVICE.toString()
                , KONY_WORKFLOW_SERVICE.toString()) :
               Arrays.asList(KONY_INTEGRATION_SERVICE.toString(), KONY_OBJECT_SERVICE.toString(), KONY_WORKFLOW_SERVICE.toString());
    }

    /**
     * Determines whether the given <code>projectType</code> is an
     * Integration/Orchestration service or not
     * 
     * @param projectType the project type enum value
     * @return true if it is an integration/orchestration service, false otherwise
     */
    public static boolean isIntegrationOrOrchestrationService(ProjectType projectType) {
        // A null projectType throws NullPointerException from toString(). Legacy "/ide" types
        // count as well.
        return getIntegrationAndOrchestrationServices(true).contains(projectType.toString());
    }
    
    /**
     * Determines whether the given <code>projectType</code> represents
     * a Service project or not
     * 
     * @param projectType the project type string value
     * @return true if it is a service project, false otherwise
     */
    public static boolean isServiceProject(final String projectType) {
        // List.contains is case-sensitive, unlike equalsName, so "ObjectSvc" gives false. Null
        // also gives false.
        return getAllMiddlewareServices().contains(projectType);
    }
    
    /**
     * Determines whether the given <code>projectType</code> represents
     * a App service project or not
     * 
     * @param projectType the project type string value
     * @return true if it is an application project, false otherwise
     */
    public static boolean isAppProject(final String projectType) {
        // This check ignores case, and null gives false.
        return KONY_MBAAS_APP_SERVICE.equalsName(projectType);
    }

    /**
     * Determines whether a particular services is so that a non-zero set of child services
     * can be linked to it
     * 
     * @param serviceType the project type string value
     * @return true if the services allows child services, false otherwise
     */
    public static boolean isServiceChildLinkable(final String serviceType) {
       // The match is case-sensitive. Integration and integration/ide never qualify, because
       // getServicesWithChildServices removes them.
       return getServicesWithChildServices().contains(serviceType); 
    }
}
