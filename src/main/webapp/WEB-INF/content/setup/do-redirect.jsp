<%-- Setup has already been done. --%>
<% response.sendRedirect(request.getContextPath() + "/dashboard"); %>
