<%-- Never /admin/dashboard: that reaches DashboardAction again and loops. --%>
<% response.sendRedirect(request.getContextPath() + "/admin/projects"); %>
