<%-- Back to the issue page, at the panel named by redirectView when it is set. Action errors do not
     survive a redirect, so they go to the session alerts that the layout shows. --%>
<%
    com.opensymphony.xwork2.ActionSupport fixxAction = (com.opensymphony.xwork2.ActionSupport)
            com.opensymphony.xwork2.ActionContext.getContext().getActionInvocation().getAction();
    if (fixxAction.hasActionErrors()) {
        java.util.List<Object> alerts = (java.util.List<Object>) session.getAttribute("alerts");
        if (alerts == null) alerts = new java.util.ArrayList<Object>();
        for (Object error : fixxAction.getActionErrors()) alerts.add(fixxAction.getText(error.toString()));
        session.setAttribute("alerts", alerts);
    }
    Object view = request.getAttribute("redirectView");
    response.sendRedirect(request.getContextPath() + "/issues/" + request.getAttribute("issue.id")
            + (view != null ? "#" + view : ""));
%>
