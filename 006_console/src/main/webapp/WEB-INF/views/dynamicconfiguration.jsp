<%-- View "dynamicconfiguration" --%>
<%! final String title = "Runtime configuration"; final String[] endpoints = { "console/config/getconfig" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
