<%-- Clients have no project list: they go to the dashboard. --%>
<% response.sendRedirect(request.getContextPath() + "/dashboard"); %>
