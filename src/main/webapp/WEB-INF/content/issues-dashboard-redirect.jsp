<%-- A client with no client projects has no issues to list. --%>
<% response.sendRedirect(request.getContextPath() + "/dashboard"); %>
