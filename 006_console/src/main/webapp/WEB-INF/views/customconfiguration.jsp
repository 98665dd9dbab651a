<%-- View "customconfiguration" --%>
<%! final String title = "Configurable parameters"; final String[] endpoints = { "console/config/serverconfig", "console/config/clientconfig" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
