<%-- View "configuration" --%>
<%! final String title = "Configuration"; final String[] endpoints = { "console/config/configs" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
