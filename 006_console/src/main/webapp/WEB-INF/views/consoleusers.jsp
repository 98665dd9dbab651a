<%-- View "consoleusers" --%>
<%! final String title = "Users"; final String[] endpoints = { "console/config/User", "console/config/Role" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
