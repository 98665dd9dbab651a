<%-- View "listJobs" --%>
<%! final String title = "Scheduled jobs"; final String[] endpoints = { "console/jobs/job" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
