<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="display" uri="http://displaytag.sf.net" %>
<c:set var="pageTitle" value="Issues"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Issues</h1>
<s:set var="me" value="currentUser"/>

<s:if test="#me != null">
<ul class="counts">
  <li><a href="${ctx}/issues?qAssignedTo=<s:property value="#me.id"/>">Assigned to me</a>: <s:property value="myIssuesCount"/></li>
  <li><a href="${ctx}/issues?qWatcher=<s:property value="#me.id"/>">Watching</a>: <s:property value="watchingIssuesCount"/></li>
  <li><a href="${ctx}/issues">All issues</a>: <s:property value="allIssuesCount"/></li>
</ul>
</s:if>

<form id="search" method="get" action="${ctx}/issues">
<p><label for="query">Search</label> <input type="text" id="query" name="query" value="<s:property value="query"/>">
   <input type="submit" value="Search"> (a number goes to that issue)</p>
</form>

<form id="filter" method="get" action="${ctx}/issues">
<p>
<label for="qProject">Project</label>
<select id="qProject" name="qProject"><option value="">any</option>
<s:iterator value="projects" var="p"><option value="<s:property value="#p.id"/>"<s:if test="issueFilter.project.contains(#p)"> selected</s:if>><s:property value="#p.name"/></option></s:iterator>
</select>
<label for="qStatus">Status</label>
<select id="qStatus" name="qStatus"><option value="">not closed</option>
<s:iterator value="@com.wellavel.fixx.model.enums.IssueFilterStatusField@values()" var="st"><option value="<s:property value="#st"/>"<s:if test="issueFilter.status == #st"> selected</s:if>><s:property value="#st"/></option></s:iterator>
</select>
<label for="qAssignedTo">Assigned to</label>
<select id="qAssignedTo" name="qAssignedTo"><option value="">anyone</option>
<s:iterator value="users" var="u"><option value="<s:property value="#u.id"/>"<s:if test="issueFilter.assignedTo.contains(#u)"> selected</s:if>><s:property value="#u.fullName"/></option></s:iterator>
</select>
<label for="qPriority">Priority</label>
<select id="qPriority" name="qPriority"><option value="">any</option>
<s:iterator value="priorities" var="pr"><option value="<s:property value="#pr.id"/>"<s:if test="issueFilter.priority.contains(#pr)"> selected</s:if>><s:property value="#pr.name"/></option></s:iterator>
</select>
<input type="submit" value="Filter">
</p>
</form>

<s:if test="query != null"><p>Search results for <b><s:property value="query"/></b>: <s:property value="issuesSearchCount"/></p></s:if>

<%-- The list is the action's model; paging and sorting are done by the query (external). --%>
<s:set var="issueRows" value="model" scope="page"/>
<s:set var="issueTotal" value="totalFilterResults" scope="page"/>
<display:table name="${issueRows}" id="issueList" requestURI="" partialList="true" size="${issueTotal}"
    pagesize="${issueFilter.pageSize}" sort="external" class="issues">
  <display:setProperty name="basic.msg.empty_list">No issues found.</display:setProperty>
  <display:column property="id" title="#" sortable="true" sortName="id" decorator="com.wellavel.fixx.renderer.decorator.IdColumnDecorator"/>
  <display:column title="Title" sortable="true" sortName="title"><a href="${ctx}/issues/${issueList.id}"><c:out value="${issueList.title}"/></a></display:column>
  <display:column property="type.name" title="Type" sortable="true" sortName="type"/>
  <display:column property="priority.name" title="Priority" sortable="true" sortName="priority"/>
  <display:column property="assignedTo.fullName" title="Assigned to" sortable="true" sortName="assignedTo"/>
  <display:column title="Status"><c:choose><c:when test="${issueList.closed}">closed</c:when><c:when test="${issueList.resolution != null}">resolved</c:when><c:otherwise>open</c:otherwise></c:choose></display:column>
  <display:column property="dueOn" title="Due" format="{0,date,dd/MM/yyyy}"/>
</display:table>

<h2>Tags</h2>
<s:set var="cloud" value="tagCloud"/>
<s:if test="#cloud == null || #cloud.isEmpty()"><p>No tags yet.</p></s:if>
<s:else>
<p class="tagcloud"><s:iterator value="#cloud"><a href="${ctx}/issues?query=<s:property value="label"/>"><s:property value="label"/></a> (<s:property value="count"/>) </s:iterator></p>
</s:else>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
