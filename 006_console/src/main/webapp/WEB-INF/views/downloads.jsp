<%-- View "downloads" --%>
<%! final String title = "Downloads"; final String[] endpoints = {  }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
