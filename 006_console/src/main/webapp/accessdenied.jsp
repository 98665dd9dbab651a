<%-- Shown to a signed-in user whose roles give no console page. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Admin console - Access denied</title>
</head>
<body>
<h1>Access denied</h1>
<p>Your user has no role that opens the console.</p>
<p><a href="${pageContext.request.contextPath}/logout.htm">Sign out</a></p>
</body>
</html>
