<%-- Back to the issue (the iPhone issue page has no panels to jump to). --%>
<% response.sendRedirect(request.getContextPath() + "/iphone/issues/" + request.getAttribute("issue.id")); %>
