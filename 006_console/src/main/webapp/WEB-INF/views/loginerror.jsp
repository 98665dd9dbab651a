<%-- View "loginerror" --%>
<%! final String title = "Sign-in failed"; final String[] endpoints = {  }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
