<%-- Never /iphone/dashboard: that reaches DashboardAction again and loops. --%>
<% response.sendRedirect(request.getContextPath() + "/iphone/issues"); %>
