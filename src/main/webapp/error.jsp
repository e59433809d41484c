<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" isErrorPage="true" %>
<%-- Deliberately free of Struts tags: this page may be shown for errors raised outside an action. --%>
<% if (exception != null) application.log("Request failed: " + request.getAttribute("javax.servlet.error.request_uri"), exception); %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fixx - error</title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/styles/fixx.css">
</head>
<body>
<div id="content">
<h1>Something went wrong</h1>
<p>The request could not be completed. The details are in the server log.</p>
<p><a href="<%= request.getContextPath() %>/dashboard">Back to the dashboard</a></p>
</div>
</body>
</html>
