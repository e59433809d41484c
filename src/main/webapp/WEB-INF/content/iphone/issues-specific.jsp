<%-- The search query was the number of an existing issue: go to it. --%>
<% response.sendRedirect(request.getContextPath() + "/iphone/issues/" + request.getAttribute("query")); %>
