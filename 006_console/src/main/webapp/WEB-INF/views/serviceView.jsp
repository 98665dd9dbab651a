<%-- View "serviceView" --%>
<%! final String title = "Service"; final String[] endpoints = {  }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
