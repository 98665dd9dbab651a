<%-- View "tracelogs" --%>
<%! final String title = "Trace logs"; final String[] endpoints = { "console/logs/GetTraceLogs?page=1&rows=20" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
