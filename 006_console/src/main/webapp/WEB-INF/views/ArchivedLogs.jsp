<%-- View "ArchivedLogs" --%>
<%! final String title = "Archived logs"; final String[] endpoints = {  }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
