<%-- View "logging" --%>
<%! final String title = "Logging"; final String[] endpoints = { "console/config/configs/LoggerDetails" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
