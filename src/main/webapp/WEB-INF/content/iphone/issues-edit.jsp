<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Issue"/>
<c:set var="minimalHeader" value="iphone"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<p><a href="${ctx}/iphone/issues">Issues</a></p>
<h1>#<s:property value="issue.id"/> <s:property value="issue.title"/></h1>
<ul class="iphone">
  <li>Status: <s:if test="issue.closed">closed</s:if><s:elseif test="issue.resolution != null">resolved (<s:property value="issue.resolution.name"/>)</s:elseif><s:else>open</s:else></li>
  <li>Project: <s:property value="issue.subProject.project.name"/> / <s:property value="issue.subProject.name"/></li>
  <li>Type: <s:property value="issue.type.name"/>, priority: <s:property value="issue.priority.name"/></li>
  <li>Assigned to: <s:property value="issue.assignedTo.fullName"/></li>
  <li>Due on: <s:date name="issue.dueOn" format="dd/MM/yyyy"/></li>
</ul>
<p><s:property value="issue.description"/></p>
<p><a href="${ctx}/iphone/issues/<s:property value="issue.id"/>/comments">Comments (<s:property value="issue.comments.size()"/>)</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
