<%-- The search query was the number of an existing issue: go to it. --%>
<% response.sendRedirect(request.getContextPath() + "/issues/" + request.getAttribute("query")); %>
