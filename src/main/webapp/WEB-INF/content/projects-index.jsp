<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Projects"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Projects</h1>
<s:set var="me" value="currentUser"/>
<s:if test="#me != null && #me.administrator"><p><a href="${ctx}/admin/projects/new">New project</a></p></s:if>

<h2>Active projects</h2>
<s:set var="active" value="activeProjects"/>
<s:if test="#active.isEmpty()"><p>None.</p></s:if>
<s:else>
<ul>
<s:iterator value="#active" var="p">
  <li><a href="${ctx}/projects/<s:property value="id"/>"><s:property value="name"/></a>:
      <s:property value="getOpenIssuePercentage(#p).intValue()"/>% of its issues open</li>
</s:iterator>
</ul>
</s:else>

<h2>Inactive projects</h2>
<s:set var="inactive" value="inactiveProjects"/>
<s:if test="#inactive.isEmpty()"><p>None.</p></s:if>
<s:else>
<ul>
<s:iterator value="#inactive" var="p">
  <li><a href="${ctx}/projects/<s:property value="id"/>"><s:property value="name"/></a>:
      <s:property value="getOpenIssuePercentage(#p).intValue()"/>% of its issues open</li>
</s:iterator>
</ul>
</s:else>

<%-- The archived list needs a signed-in user (getPermissionedArchivedProjects dereferences it). --%>
<s:if test="#me != null">
<h2>Archived projects</h2>
<s:set var="archived" value="archivedProjects"/>
<s:if test="#archived.isEmpty()"><p>None.</p></s:if>
<s:else>
<ul>
<s:iterator value="#archived" var="p">
  <li><a href="${ctx}/projects/<s:property value="id"/>"><s:property value="name"/></a>:
      <s:property value="getOpenIssuePercentage(#p).intValue()"/>% of its issues open</li>
</s:iterator>
</ul>
</s:else>
</s:if>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
