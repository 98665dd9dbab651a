<%-- View "eventMonitoring" --%>
<%! final String title = "Event monitoring"; final String[] endpoints = { "console/eventmonitoring/getNodeslist" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
