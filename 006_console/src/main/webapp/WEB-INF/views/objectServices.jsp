<%-- View "objectServices" --%>
<%! final String title = "Object services"; final String[] endpoints = { "console/apps/getServicesMetaData/ObjectService", "console/apps/getServiceNames/ObjectService" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
