<%-- View "SnapshotLogs" --%>
<%! final String title = "Snapshot logs"; final String[] endpoints = {  }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
