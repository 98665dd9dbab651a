<%-- Sign-in page of the console. The form posts to Spring Security's form login (/login), which
     checks the user and password against the console users; a failure comes back here with error
     set and the reason in the session. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
    import="org.apache.commons.text.StringEscapeUtils,org.springframework.security.web.WebAttributes" %>
<%
	Object failure = session.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Admin console - Sign in</title>
</head>
<body>
<h1>Admin console</h1>
<% if (request.getParameter("error") != null) { %>
<p id="error">Sign-in failed: <%= failure instanceof Exception ? StringEscapeUtils.escapeHtml4(((Exception) failure).getMessage()) : "" %></p>
<% } %>
<form method="post" action="${pageContext.request.contextPath}/login">
<p><label>User ID <input type="text" name="username" autofocus></label></p>
<p><label>Password <input type="password" name="password"></label></p>
<p><input type="submit" value="Sign in"></p>
</form>
</body>
</html>
