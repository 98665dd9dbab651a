<%-- View "reportssettings" --%>
<%! final String title = "Reports settings"; final String[] endpoints = { "console/config/getallconfig/platform", "console/config/getallconfig/channel" }; %>
<%@ include file="top.jspf" %>
<%@ include file="bottom.jspf" %>
