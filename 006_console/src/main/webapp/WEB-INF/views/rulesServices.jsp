<%-- View "rulesServices" --%>
<%! final String title = "Rules services"; final String[] endpoints = { "console/apps/getServicesMetaData/Rules", "console/apps/getServiceNames/Rules" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
