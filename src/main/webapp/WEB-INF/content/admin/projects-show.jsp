<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Administration: project"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1><s:property value="name"/></h1>
<p><s:property value="description"/></p>
<ul>
  <li>Owner: <s:property value="owner.fullName"/></li>
  <li>State: <s:if test="archived">archived</s:if><s:else>open</s:else></li>
  <li>Force log time: <s:property value="forceLogTime"/></li>
  <li>Hide log time from clients: <s:property value="hideLogTimeFromClient"/></li>
  <li>Restricted: <s:property value="restricted"/></li>
</ul>
<p><a href="${ctx}/admin/projects/<s:property value="id"/>/edit">Edit</a> |
   <a href="${ctx}/projects/<s:property value="id"/>">Project page</a> |
   <a href="${ctx}/admin/projects">All projects</a></p>

<h2>Sub-projects</h2>
<ul><s:iterator value="subprojects"><li><s:property value="name"/> <s:property value="description"/></li></s:iterator></ul>
<h2>Versions</h2>
<ul><s:iterator value="orderedVersions"><li><s:property value="name"/> <s:property value="description"/>
  <s:if test="released">(released)</s:if></li></s:iterator></ul>
<h2>Issue types</h2>
<ul><s:iterator value="issueTypes"><li><s:property value="name"/></li></s:iterator></ul>
<h2>Resolutions</h2>
<ul><s:iterator value="resolutions"><li><s:property value="name"/></li></s:iterator></ul>
<h2>Members</h2>
<ul><s:iterator value="users"><li><s:property value="fullName"/></li></s:iterator></ul>
<h2>Clients</h2>
<ul><s:iterator value="clients"><li><s:property value="fullName"/></li></s:iterator></ul>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
