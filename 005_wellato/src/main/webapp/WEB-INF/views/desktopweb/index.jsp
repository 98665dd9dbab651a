<%@ page contentType="text/html;charset=UTF-8" session="false" trimDirectiveWhitespaces="true" %>
<% final String channel = "desktopweb"; final boolean mobile = false; %>
<%@ include file="/WEB-INF/views/index.jspf" %>
