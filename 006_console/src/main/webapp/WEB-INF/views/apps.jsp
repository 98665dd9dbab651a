<%-- View "apps" --%>
<%! final String title = "Apps"; final String[] endpoints = { "console/apps/getServerServicesContextPath", "console/apps/isStroageExportSupported" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
