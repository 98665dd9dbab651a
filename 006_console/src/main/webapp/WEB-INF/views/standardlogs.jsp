<%-- View "standardlogs" --%>
<%! final String title = "Logs"; final String[] endpoints = { "console/logs/configs/LoggerDetails" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
