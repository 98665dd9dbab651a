<%@ page contentType="text/html;charset=UTF-8" session="false" trimDirectiveWhitespaces="true" import="com.wellato.web.util.AppErrorUtil" %>
<%-- The error page of every failed request: the status and message AppErrorUtil gives for it. --%>
<% final int errorCode = AppErrorUtil.getErrorCode(request);
	response.setStatus(errorCode); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= errorCode %></title>
</head>
<body>
<p><%= AppErrorUtil.getErrorMessage(request, errorCode) %></p>
</body>
</html>
