/*
 * Kinds of endpoint; their toString names are the keys of the EndpointTypeToAssetType lookup.
 */
package com.wellato.sd.entity;

public enum EndpointType {
    XML,JSON,SOAP,sky,Salesforce,Java,JavaScript,RDBMS,MuleSoft,
    APIProxy,AWSAPIGateway,SAAS,SAPLegacy,SCRAPERLegacy,
    Legacy,CustomDataAdapter,RAML,StubConnector,Workflow,
    RulesConnector,EventWorkflow,IntegrationWorkflow,FabricWorkflowConnector;
    
}
