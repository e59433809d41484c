<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- addComment ends here too: load the comments afresh (the issue in this request still holds the
     comments it had before) and keep a reload from posting again. --%>
<%
    if ("addComment".equals(com.opensymphony.xwork2.ActionContext.getContext().getActionInvocation().getProxy().getMethod())) {
        response.sendRedirect(request.getContextPath() + "/iphone/issues/" + request.getAttribute("issue.id") + "/comments");
        return;
    }
%>
<c:set var="pageTitle" value="Comments"/>
<c:set var="minimalHeader" value="iphone"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<p><a href="${ctx}/iphone/issues/<s:property value="issue.id"/>">#<s:property value="issue.id"/> <s:property value="issue.title"/></a></p>
<h1>Comments</h1>
<s:if test="currentUser != null && !issue.subProject.project.archived">
<form method="post" action="${ctx}/iphone/issues/<s:property value="issue.id"/>/addComment">
<p><textarea name="frmComment.text" rows="3" cols="30"></textarea><br><input type="submit" value="Add comment"></p>
</form>
</s:if>
<ul class="iphone">
<s:iterator value="issuesComments">
  <li><s:property value="user.fullName"/>, <s:date name="dateAdded" format="dd/MM/yyyy HH:mm"/>: <s:property value="text"/></li>
</s:iterator>
</ul>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
