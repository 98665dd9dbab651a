<%-- View "healthcheck": the state of each part of the server (healthMessageList, AppHealthCheckBean)
     and the JSON health check. --%>
<%! final String title = "Health check"; final String[] endpoints = { "healthcheck?output=json" }; %>
<%@ include file="top.jspf" %>
<table border="1">
<tr><th>Part</th><th>State</th><th>Message</th></tr>
<%
	java.util.List<?> healthMessageList = (java.util.List<?>) request.getAttribute("healthMessageList");
	if (healthMessageList != null) {
		for (Object item : healthMessageList) {
			com.solvavo.middleware.healthcheck.AppHealthCheckBean bean = (com.solvavo.middleware.healthcheck.AppHealthCheckBean) item;
%>
<tr><td><%= StringEscapeUtils.escapeHtml4(bean.getName()) %></td><td><%= bean.isHealthy() ? "OK" : "FAILED" %></td><td><%= StringEscapeUtils.escapeHtml4(bean.getMessage()) %></td></tr>
<%
		}
	}
%>
</table>
<%@ include file="bottom.jspf" %>
