<%-- View "downloads": the jars of dependencies.txt (dependencyJars, JarData), each with its download;
     the handler puts the middleware API first (null when the list does not name it). --%>
<%! final String title = "Downloads"; final String[] endpoints = {  }; %>
<%@ include file="top.jspf" %>
<%!
	private static String row(javax.servlet.http.HttpServletRequest request, com.wellato.console.admin.ui.bean.JarData jar)
			throws java.io.UnsupportedEncodingException {
		return "<tr><td>" + org.apache.commons.text.StringEscapeUtils.escapeHtml4(jar.getGroupId()) + "</td><td>"
				+ org.apache.commons.text.StringEscapeUtils.escapeHtml4(jar.getJarName()) + "</td><td>"
				+ org.apache.commons.text.StringEscapeUtils.escapeHtml4(jar.getVersion()) + "</td><td><a href=\""
				+ request.getContextPath() + "/console/download/downloadjar.html?jarName="
				+ java.net.URLEncoder.encode(jar.getJarName(), "UTF-8") + "\">Download</a></td></tr>";
	}
%>
<%
	java.util.List<?> dependencyJars = (java.util.List<?>) request.getAttribute("dependencyJars");
	if (dependencyJars != null && !dependencyJars.isEmpty()) {
%>
<h2>Middleware API</h2>
<table border="1">
<tr><th>Group</th><th>Jar</th><th>Version</th><th></th></tr>
<%= dependencyJars.get(0) == null ? "" : row(request, (com.wellato.console.admin.ui.bean.JarData) dependencyJars.get(0)) %>
</table>
<h2>Dependencies</h2>
<table border="1">
<tr><th>Group</th><th>Jar</th><th>Version</th><th></th></tr>
<%
		for (Object jar : dependencyJars.subList(1, dependencyJars.size())) {
%>
<%= row(request, (com.wellato.console.admin.ui.bean.JarData) jar) %>
<%
		}
%>
</table>
<%
	}
%>
<%@ include file="bottom.jspf" %>
