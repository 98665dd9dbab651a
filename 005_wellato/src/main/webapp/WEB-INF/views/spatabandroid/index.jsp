<%@ page contentType="text/html;charset=UTF-8" session="false" trimDirectiveWhitespaces="true" %>
<% final String channel = "spatabandroid"; final boolean mobile = true; %>
<%@ include file="/WEB-INF/views/index.jspf" %>
