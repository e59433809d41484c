<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="New issue"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>New issue</h1>
<%-- Also rendered by a failed create (a conversion error), when frmProject holds only an id. --%>
<s:if test="frmProject != null">
<form id="chooseProject" method="get" action="${ctx}/issues/new">
<p><label for="project">Project</label>
<select id="project" name="frmProject.id" onchange="this.form.submit()">
<s:iterator value="projects" var="p"><option value="<s:property value="#p.id"/>"<s:if test="#p.id == frmProject.id"> selected</s:if>><s:property value="#p.name"/></option></s:iterator>
</select> <noscript><input type="submit" value="Choose"></noscript></p>
</form>

<form id="newIssue" method="post" action="${ctx}/issues" enctype="multipart/form-data">
<input type="hidden" name="frmProject.id" value="<s:property value="frmProject.id"/>">
<p><label for="title">Title</label> <input type="text" id="title" name="title" size="60" value="<s:property value="issue.title"/>"></p>
<p><label for="description">Description</label><br><textarea id="description" name="description" rows="8" cols="70"><s:property value="issue.description"/></textarea></p>
<p><label for="subProject">Sub-project</label>
<select id="subProject" name="frmSubProject.id">
<s:iterator value="subProjects" var="sp"><option value="<s:property value="#sp.id"/>"<s:if test="#sp.id == frmSubProject.id"> selected</s:if>><s:property value="#sp.name"/></option></s:iterator>
</select>
<label for="issueType">Type</label>
<select id="issueType" name="frmIssueType.id">
<s:iterator value="getIssueTypes(frmProject)" var="t"><option value="<s:property value="#t.id"/>"<s:if test="#t.id == frmIssueType.id"> selected</s:if>><s:property value="#t.name"/></option></s:iterator>
</select>
<label for="priority">Priority</label>
<select id="priority" name="frmPriority.id"><option value="-1">default (lowest)</option>
<s:iterator value="priorities" var="pr"><option value="<s:property value="#pr.id"/>"<s:if test="#pr.id == frmPriority.id"> selected</s:if>><s:property value="#pr.name"/></option></s:iterator>
</select></p>
<p><label for="assignedTo">Assigned to</label>
<select id="assignedTo" name="frmAssignedTo.id">
<s:iterator value="users" var="u"><option value="<s:property value="#u.id"/>"<s:if test="#u.id == frmAssignedTo.id"> selected</s:if>><s:property value="#u.fullName"/></option></s:iterator>
</select>
<label><input type="checkbox" name="notifyAssignee" value="true"> notify the assignee</label></p>
<p><label for="affected">Affected version</label>
<select id="affected" name="frmFixIn.id"><option value="-1">none</option>
<s:iterator value="versionList" var="v"><option value="<s:property value="#v.id"/>"><s:property value="#v.name"/></option></s:iterator>
</select>
<label for="fixFor">Fix for version</label>
<select id="fixFor" name="frmFixFor.id"><option value="-1">none</option>
<s:iterator value="fixForVersions" var="v"><option value="<s:property value="#v.id"/>"><s:property value="#v.name"/></option></s:iterator>
</select></p>
<p><label for="dueOn">Due on</label> <input type="text" id="dueOn" name="frmDueOn" size="10" value="<s:property value="frmDueOn"/>"> (dd/mm/yyyy)
<label for="estimate">Estimated time</label> <input type="text" id="estimate" name="estimated_time" size="5"> hours</p>
<p><label for="tags">Tags</label> <input type="text" id="tags" name="frmTags" size="40" value="<s:property value="frmTags"/>"> (separated by commas)</p>
<p><label for="file">Attachments</label> <input type="file" id="file" name="frmFile" multiple></p>
<p><label><input type="checkbox" name="watchIssue" value="true" checked> watch this issue</label></p>
<p><input type="submit" value="Create issue"></p>
</form>
</s:if>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
