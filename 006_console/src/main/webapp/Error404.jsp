<%-- Shown for a console page or resource that does not exist. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Admin console - Not found</title>
</head>
<body>
<h1>Not found</h1>
<p>The page you asked for does not exist.</p>
<p><a href="${pageContext.request.contextPath}/login.jsp">Admin console</a></p>
</body>
</html>
