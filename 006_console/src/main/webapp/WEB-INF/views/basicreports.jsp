<%-- View "basicreports" --%>
<%! final String title = "Reports"; final String[] endpoints = {  }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
