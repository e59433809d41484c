<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Dashboard"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Dashboard</h1>
<%-- Anonymous visitors (public mode) see this page too: every getter that dereferences the current
     user (activeProjectsForUser, the counts, myOverdueIssues) is only called when #me is set. --%>
<s:set var="me" value="currentUser"/>

<s:if test="#me != null">
<h2>Issues</h2>
<ul>
  <li><a href="${ctx}/issues?qAssignedTo=<s:property value="#me.id"/>">Assigned to me</a>: <s:property value="myIssuesCount"/></li>
  <li><a href="${ctx}/issues?qWatcher=<s:property value="#me.id"/>">Watching</a>: <s:property value="watchingIssuesCount"/></li>
  <li><a href="${ctx}/issues">All issues</a>: <s:property value="allIssuesCount"/></li>
</ul>

<h2>My overdue issues</h2>
<s:set var="overdue" value="myOverdueIssues"/>
<s:if test="#overdue == null || #overdue.isEmpty()"><p>None.</p></s:if>
<s:else>
<ul>
<s:iterator value="#overdue">
  <li class="overdue"><a href="${ctx}/issues/<s:property value="id"/>">#<s:property value="id"/> <s:property value="title"/></a>
      (due <s:date name="dueOn" format="dd/MM/yyyy"/>)</li>
</s:iterator>
</ul>
</s:else>

<h2>My projects</h2>
<s:set var="mine" value="activeProjectsForUser"/>
<s:if test="#mine == null || #mine.isEmpty()"><p>None.</p></s:if>
<s:else>
<ul>
<s:iterator value="#mine">
  <li><a href="${ctx}/projects/<s:property value="id"/>"><s:property value="name"/></a></li>
</s:iterator>
</ul>
</s:else>
</s:if>

<h2>Active projects</h2>
<s:set var="active" value="allActiveProjects"/>
<s:if test="#active == null || #active.isEmpty()"><p>No active projects.</p></s:if>
<s:else>
<s:iterator value="#active" var="project">
<h3><a href="${ctx}/projects/<s:property value="id"/>"><s:property value="name"/></a></h3>
<s:set var="logs" value="getLogsForProject(#project)"/>
<s:if test="#logs == null || #logs.isEmpty()"><p>No activity yet.</p></s:if>
<s:else>
<ul>
<s:iterator value="#logs">
  <li><s:date name="created" format="dd/MM/yyyy HH:mm"/>
      <s:property value="staticUserName"/>,
      <s:property value="event.name().toLowerCase().replace('_', ' ')"/>
      <s:if test="event.name() != 'ISSUE_DELETED'"><a href="${ctx}/issues/<s:property value="object_reference"/>">#<s:property value="object_reference"/></a></s:if>
      <s:else>#<s:property value="object_reference"/></s:else>:
      <s:property value="comment"/></li>
</s:iterator>
</ul>
</s:else>
</s:iterator>
</s:else>

<%-- latestActivity is not filtered by project permissions, so only administrators see it. --%>
<s:if test="#me != null && #me.administrator">
<h2>Latest activity</h2>
<s:set var="latest" value="getLatestActivity(10)"/>
<s:if test="#latest == null || #latest.isEmpty()"><p>None.</p></s:if>
<s:else>
<ul>
<s:iterator value="#latest">
  <li><s:date name="created" format="dd/MM/yyyy HH:mm"/>
      <s:property value="staticUserName"/>,
      <s:property value="event.name().toLowerCase().replace('_', ' ')"/>
      <s:if test="event.name() != 'ISSUE_DELETED'"><a href="${ctx}/issues/<s:property value="object_reference"/>">#<s:property value="object_reference"/></a></s:if>
      <s:else>#<s:property value="object_reference"/></s:else>:
      <s:property value="comment"/></li>
</s:iterator>
</ul>
</s:else>
</s:if>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
