<%-- View "workflowLogs" --%>
<%! final String title = "Workflow logs"; final String[] endpoints = { "console/workflow/workflowList?pageNumber=1&pageLength=20&isSortingOrderAsc=false" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
