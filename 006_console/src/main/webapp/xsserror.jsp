<%-- Shown when a request carried text the console refuses as markup or script. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Admin console - Invalid input</title>
</head>
<body>
<h1>Invalid input</h1>
<p>The request contains malicious text. Please provide valid input.</p>
<p><a href="javascript:history.back()">Back</a></p>
</body>
</html>
