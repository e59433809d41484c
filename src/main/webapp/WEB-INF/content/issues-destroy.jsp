<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- "destroy" ends three methods: destroy (deleted, or refused without a licence), create (refused
     without a licence) and downloadZip (nothing to zip). --%>
<%
    com.opensymphony.xwork2.ActionInvocation fixxInvocation = com.opensymphony.xwork2.ActionContext.getContext().getActionInvocation();
    if (!((com.opensymphony.xwork2.ActionSupport) fixxInvocation.getAction()).hasActionErrors()) {
        if ("downloadZip".equals(fixxInvocation.getProxy().getMethod())) {
            response.sendRedirect(request.getContextPath() + "/issues/" + request.getAttribute("issue.id") + "#panelAttachments");
        } else {
            response.sendRedirect(request.getContextPath() + "/issues");
        }
        return;
    }
%>
<c:set var="pageTitle" value="Issues"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<p><a href="${ctx}/issues">Back to the issues</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
