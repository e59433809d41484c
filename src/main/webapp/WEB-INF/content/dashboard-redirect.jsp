<%-- Back to the issue the user asked for before signing in (the saved request, already cleared by the action). --%>
<%
    Object target = request.getAttribute("redirectUrl");
    response.sendRedirect(target != null ? target.toString() : request.getContextPath() + "/issues");
%>
