<%-- View "realTimeEnvironment" --%>
<%! final String title = "Environment metrics"; final String[] endpoints = { "console/realtimeenv/getEnvNodeslist" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
