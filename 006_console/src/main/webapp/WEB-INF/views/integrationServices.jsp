<%-- View "integrationServices" --%>
<%! final String title = "Integration services"; final String[] endpoints = { "console/apps/getServicesMetaData/IntegrationService", "console/apps/getServiceNames/IntegrationService" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
