<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Project"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<c:set var="projectId" value="${id}"/>
<h1><s:property value="name"/></h1>
<%@ include file="/WEB-INF/content/projects-nav.jspf" %>
<p><s:property value="description"/></p>
<p>Owner: <s:property value="owner.fullName"/>.
   <s:property value="getOpenIssuePercentage(model2).intValue()"/>% of its issues open
   (<s:property value="getOpenIssueCount(model2)"/> open, <s:property value="getClosedIssueCount(model2)"/> closed).</p>

<h2>Sub-projects</h2>
<ul>
<s:iterator value="subprojects" var="sp">
  <li><s:property value="name"/>: <s:property value="getOpenIssueCount(#sp)"/> open issues</li>
</s:iterator>
</ul>

<h2>Versions</h2>
<ul>
<s:iterator value="orderedVersions" var="v">
  <li><s:property value="name"/> <s:date name="release" format="dd/MM/yyyy"/> <s:if test="released">(released)</s:if>:
      <s:property value="getOpenIssueCount(#v)"/> open, <s:property value="getClosedIssueCount(#v)"/> closed</li>
</s:iterator>
</ul>

<h2>Open issues by priority</h2>
<ul>
<s:iterator value="priorities" var="prio">
  <li><a href="${ctx}/issues?qProject=${projectId}&amp;qPriority=<s:property value="id"/>"><s:property value="name"/></a>:
      <s:property value="getOpenIssueCount(#prio, model2)"/></li>
</s:iterator>
</ul>

<h2>Open issues by assignee</h2>
<s:set var="assignees" value="assignees"/>
<s:if test="#assignees.isEmpty()"><p>None.</p></s:if>
<s:else>
<ul>
<s:iterator value="#assignees" var="u">
  <li><a href="${ctx}/issues?qProject=${projectId}&amp;qAssignedTo=<s:property value="id"/>"><s:property value="fullName"/></a>:
      <s:property value="getOpenIssueCount(#u, model2)"/></li>
</s:iterator>
</ul>
</s:else>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
