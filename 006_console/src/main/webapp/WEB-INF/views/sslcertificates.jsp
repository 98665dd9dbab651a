<%-- View "sslcertificates" --%>
<%! final String title = "SSL certificates"; final String[] endpoints = { "console/servercertificate/all" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
