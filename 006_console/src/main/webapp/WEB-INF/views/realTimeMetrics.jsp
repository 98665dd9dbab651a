<%-- View "realTimeMetrics" --%>
<%! final String title = "Service metrics"; final String[] endpoints = { "console/realtimemetrics/getNodeslist" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
