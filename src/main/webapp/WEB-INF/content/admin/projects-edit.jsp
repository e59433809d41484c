<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Administration: edit project"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Edit project <s:property value="name"/></h1>
<c:set var="projectUrl" value="${ctx}/admin/projects/${id}"/>
<p><a href="${projectUrl}">Details</a> |
   <a href="${ctx}/projects/${id}">Project page</a> |
   <a href="${ctx}/admin/projects">All projects</a></p>

<h2 id="overview">Overview</h2>
<form method="post" action="${projectUrl}">
<input type="hidden" name="_method" value="put">
<input type="hidden" name="_overview" value="true">
<p><label for="name">Name (required)</label>
   <input type="text" id="name" name="name" maxlength="40" value="<s:property value="name"/>"></p>
<p><label for="description">Description</label>
   <textarea id="description" name="description" rows="3" cols="50"><s:property value="description"/></textarea></p>
<p><label for="owner_id">Owner</label>
   <select id="owner_id" name="owner_id">
   <s:set var="ownerId" value="owner.id"/>
   <s:iterator value="userList">
     <option value="<s:property value="id"/>"<s:if test="id == #ownerId"> selected</s:if>><s:property value="fullName"/> (<s:property value="username"/>)</option>
   </s:iterator>
   </select></p>
<p><input type="checkbox" id="forceLogTime" name="forceLogTime" value="true"<s:if test="forceLogTime"> checked</s:if>>
   <label for="forceLogTime">Time must be logged before an issue is resolved</label></p>
<p><input type="checkbox" id="hideLogTimeFromClient" name="hideLogTimeFromClient" value="true"<s:if test="hideLogTimeFromClient"> checked</s:if>>
   <label for="hideLogTimeFromClient">Hide logged time from clients</label></p>
<p><input type="checkbox" id="restricted" name="restricted" value="true"<s:if test="restricted"> checked</s:if>>
   <label for="restricted">Restricted to its members</label></p>
<p><input type="submit" value="Save"></p>
</form>

<h2 id="state">State</h2>
<s:if test="archived">
<p>This project is archived.</p>
<form method="post" action="${projectUrl}/activate"><input type="submit" value="Activate"></form>
</s:if>
<s:else>
<form method="post" action="${projectUrl}/archive"><input type="submit" value="Archive"></form>
</s:else>

<h2 id="manageSubProjects">Sub-projects</h2>
<ul><s:iterator value="subprojects"><li><s:property value="name"/> <s:property value="description"/></li></s:iterator></ul>
<form method="post" action="${projectUrl}">
<input type="hidden" name="_method" value="put">
<p><label for="subProjectName">New sub-project</label> <input type="text" id="subProjectName" name="frmSubProject.name">
   <label for="subProjectDescription">Description</label> <input type="text" id="subProjectDescription" name="frmSubProject.description">
   <input type="submit" value="Add"></p>
</form>

<h2 id="manageVersions">Versions</h2>
<ul><s:iterator value="orderedVersions"><li><s:property value="name"/> <s:property value="description"/>
  <s:date name="release" format="dd/MM/yyyy"/> <s:if test="released">(released)</s:if></li></s:iterator></ul>
<form method="post" action="${projectUrl}">
<input type="hidden" name="_method" value="put">
<p><label for="versionName">New version</label> <input type="text" id="versionName" name="frmVersion.name"></p>
<p><label for="versionDescription">Description</label> <input type="text" id="versionDescription" name="frmVersion.description"></p>
<p><label for="versionRelease">Release date</label> <input type="text" id="versionRelease" name="frmVersion.release"> (a short date as your browser's language writes it, e.g. 12/31/27)</p>
<p><input type="checkbox" id="versionReleased" name="frmVersion.released" value="true">
   <label for="versionReleased">Released</label></p>
<p><input type="submit" value="Add"></p>
</form>

<h2 id="manageUsers">Members</h2>
<ul>
<s:iterator value="users">
  <li><s:property value="fullName"/> (<s:property value="username"/>)
      <form method="post" action="${projectUrl}/deleteUser" style="display:inline">
      <input type="hidden" name="user_id" value="<s:property value="id"/>"><input type="submit" value="Remove"></form></li>
</s:iterator>
</ul>
<s:if test="!allUsers.isEmpty()">
<form method="post" action="${projectUrl}">
<input type="hidden" name="_method" value="put">
<p><label for="user_id">Add member</label>
   <select id="user_id" name="user_id"><s:iterator value="allUsers">
     <option value="<s:property value="id"/>"><s:property value="fullName"/> (<s:property value="username"/>)</option></s:iterator></select>
   <input type="submit" value="Add"></p>
</form>
</s:if>

<h2 id="manageClients">Clients</h2>
<ul>
<s:iterator value="clients">
  <li><s:property value="fullName"/> (<s:property value="username"/>)
      <form method="post" action="${projectUrl}/deleteClient" style="display:inline">
      <input type="hidden" name="client_id" value="<s:property value="id"/>"><input type="submit" value="Remove"></form></li>
</s:iterator>
</ul>
<s:if test="!allClients.isEmpty()">
<form method="post" action="${projectUrl}">
<input type="hidden" name="_method" value="put">
<p><label for="client_id">Add client</label>
   <select id="client_id" name="client_id"><s:iterator value="allClients">
     <option value="<s:property value="id"/>"><s:property value="fullName"/> (<s:property value="username"/>)</option></s:iterator></select>
   <input type="submit" value="Add"></p>
</form>
</s:if>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
