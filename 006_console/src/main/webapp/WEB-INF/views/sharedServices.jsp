<%-- View "sharedServices" --%>
<%! final String title = "Orchestration services"; final String[] endpoints = { "console/apps/getServicesMetaData/OrchestrationService", "console/apps/getServiceNames/OrchestrationService" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
