<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Issue"/>
<%-- destroy asks for confirmation with this view without running edit(), and a failed validation
     renders it directly too: only the issue itself is relied on here, not the frm* defaults. --%>
<% pageContext.setAttribute("fixxMethod", com.opensymphony.xwork2.ActionContext.getContext().getActionInvocation().getProxy().getMethod()); %>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<s:set var="me" value="currentUser"/>
<s:set var="project" value="issue.subProject.project"/>
<s:set var="lead" value="#me != null && (#me.administrator || #me.equals(#project.owner))"/>
<s:set var="editable" value="#me != null && !#project.archived && !notNormalUser"/>
<c:set var="issueUrl" value="${ctx}/issues/${issue.id}"/>

<h1>#<s:property value="issue.id"/> <s:property value="issue.title"/></h1>

<c:if test="${fixxMethod == 'destroy'}">
<form id="confirmDelete" method="post" action="${issueUrl}">
<p class="alert">Delete this issue and its change log for good?
<input type="hidden" name="_method" value="delete"><input type="hidden" name="confirm" value="true">
<input type="submit" value="Delete"> <a href="${issueUrl}">Cancel</a></p>
</form>
</c:if>

<table class="details">
<tr><th>Status</th><td><s:if test="issue.closed">closed</s:if><s:elseif test="issue.resolution != null">resolved (<s:property value="issue.resolution.name"/>)</s:elseif><s:else>open</s:else></td></tr>
<tr><th>Project</th><td><a href="${ctx}/projects/<s:property value="#project.id"/>"><s:property value="#project.name"/></a> / <s:property value="issue.subProject.name"/></td></tr>
<tr><th>Type</th><td><s:property value="issue.type.name"/></td></tr>
<tr><th>Priority</th><td><s:property value="issue.priority.name"/></td></tr>
<tr><th>Assigned to</th><td><s:property value="issue.assignedTo.fullName"/></td></tr>
<tr><th>Created</th><td><s:date name="issue.createdOn" format="dd/MM/yyyy HH:mm"/> by <s:property value="issue.createdBy.fullName"/></td></tr>
<tr><th>Due on</th><td><s:date name="issue.dueOn" format="dd/MM/yyyy"/></td></tr>
<tr><th>Estimated time</th><td><s:property value="issue.estimatedTime"/> hours</td></tr>
<tr><th>Affected version</th><td><s:property value="issue.affected.name"/></td></tr>
<tr><th>Fix for version</th><td><s:property value="issue.fixfor.name"/></td></tr>
<s:if test="issue.resolvedOn != null"><tr><th>Resolved</th><td><s:date name="issue.resolvedOn" format="dd/MM/yyyy HH:mm"/> by <s:property value="issue.resolvedBy.fullName"/></td></tr></s:if>
<s:if test="issue.closedOn != null"><tr><th>Closed</th><td><s:date name="issue.closedOn" format="dd/MM/yyyy HH:mm"/></td></tr></s:if>
<tr><th>Tags</th><td id="tags"><s:iterator value="issue.tags" var="tag"><span class="tag"><s:property value="#tag.label"/></span>
  <s:if test="#editable"><form class="inline" method="post" action="${issueUrl}/deleteTag"><input type="hidden" name="tag" value="<s:property value="#tag.id"/>"><input type="submit" value="x" title="remove this tag"></form></s:if>
  </s:iterator></td></tr>
<tr><th>Watchers</th><td><s:iterator value="issue.watchers" status="st"><s:property value="fullName"/><s:if test="!#st.last">, </s:if></s:iterator></td></tr>
</table>
<div class="description"><s:property value="issue.description"/></div>

<s:if test="#me != null">
<p>
<s:if test="userWatchingIssue"><form class="inline" method="post" action="${issueUrl}/stopwatch"><input type="submit" value="Stop watching"></form></s:if>
<s:else><form class="inline" method="post" action="${issueUrl}/watch"><input type="submit" value="Watch"></form></s:else>
<s:if test="#me.administrator"><form class="inline" method="post" action="${issueUrl}"><input type="hidden" name="_method" value="delete"><input type="submit" value="Delete"></form></s:if>
</p>
</s:if>

<s:if test="#editable">
<h2>Resolution</h2>
<s:if test="issue.resolution == null && !issue.closed">
<form id="resolve" method="post" action="${issueUrl}/resolve">
<p><label for="resolution">Resolve as</label>
<select id="resolution" name="frmResolution.id"><s:iterator value="resolutionList" var="r"><option value="<s:property value="#r.id"/>"><s:property value="#r.name"/></option></s:iterator></select>
<s:if test="#lead"><label><input type="checkbox" name="chkCloseWhileResolve" value="true"> and close</label></s:if></p>
<s:if test="#project.forceLogTime">
<%-- Any frmTimeLog.* field makes resolve log time (and logTime needs them all), so they are sent only
     once the "log" box has enabled them. --%>
<p>This project asks for the time spent:
<label><input type="checkbox" onclick="this.form['frmTimeLog.createdBy.id'].disabled = this.form['frmTimeLog.description'].disabled = !this.checked"> log</label>
<input type="hidden" name="frmTimeLog.createdBy.id" value="<s:property value="#me.id"/>" disabled>
<label>hours <input type="text" name="frmTimeLog_effort" size="4"></label>
<label>on <input type="text" name="frmTimeLog_createdAt" size="10" value="<s:date name="new java.util.Date()" format="dd/MM/yyyy"/>"></label>
<label>note <input type="text" name="frmTimeLog.description" size="20" disabled></label>
or <label><input type="checkbox" name="chkNoTimeToLog" value="true"> no time to log</label></p>
</s:if>
<p><label for="resolveComment">Comment</label> <input type="text" id="resolveComment" name="frmComment.text" size="60">
<input type="submit" value="Resolve"></p>
</form>
</s:if>
<s:else>
<s:if test="issue.resolution != null && !issue.closed">
<form class="inline" method="post" action="${issueUrl}/unresolve"><input type="submit" value="Unresolve"></form>
<s:if test="#lead"><form class="inline" method="post" action="${issueUrl}/close"><input type="text" name="frmComment.text" size="30" placeholder="comment"><input type="submit" value="Close"></form></s:if>
</s:if>
<form class="inline" method="post" action="${issueUrl}/reopen"><input type="submit" value="Reopen"></form>
</s:else>

<h2>Change this issue</h2>
<form id="update" method="post" action="${issueUrl}" enctype="multipart/form-data">
<input type="hidden" name="_method" value="put">
<p><label for="title">Title</label> <input type="text" id="title" name="title" size="60" value="<s:property value="issue.title"/>"></p>
<p><label for="description">Description</label><br><textarea id="description" name="description" rows="6" cols="70"><s:property value="issue.description"/></textarea></p>
<p><label for="subProject">Sub-project</label>
<select id="subProject" name="frmSubProject.id"><s:iterator value="#project.subprojects" var="sp"><option value="<s:property value="#sp.id"/>"<s:if test="#sp.id == issue.subProject.id"> selected</s:if>><s:property value="#sp.name"/></option></s:iterator></select>
<label for="issueType">Type</label>
<select id="issueType" name="frmIssueType.id"><s:iterator value="issueTypes" var="t"><option value="<s:property value="#t.id"/>"<s:if test="#t.id == issue.type.id"> selected</s:if>><s:property value="#t.name"/></option></s:iterator></select>
<label for="priority">Priority</label>
<select id="priority" name="frmPriority.id"><s:iterator value="priorities" var="pr"><option value="<s:property value="#pr.id"/>"<s:if test="#pr.id == issue.priority.id"> selected</s:if>><s:property value="#pr.name"/></option></s:iterator></select></p>
<p><label for="assignedTo">Assigned to</label>
<select id="assignedTo" name="frmAssignedTo.id"><s:iterator value="users" var="u"><option value="<s:property value="#u.id"/>"<s:if test="#u.id == issue.assignedTo.id"> selected</s:if>><s:property value="#u.fullName"/></option></s:iterator></select>
<label><input type="checkbox" name="notifyAssignee" value="true"> notify the assignee</label></p>
<p><label for="affected">Affected version</label>
<select id="affected" name="frmFixIn.id"><option value="-1">none</option><s:iterator value="#project.versions" var="v"><option value="<s:property value="#v.id"/>"<s:if test="#v.id == issue.affected.id"> selected</s:if>><s:property value="#v.name"/></option></s:iterator></select>
<label for="fixFor">Fix for version</label>
<select id="fixFor" name="frmFixFor.id"><option value="-1">none</option><s:iterator value="#project.versions" var="v"><option value="<s:property value="#v.id"/>"<s:if test="#v.id == issue.fixfor.id"> selected</s:if>><s:property value="#v.name"/></option></s:iterator></select></p>
<p><label for="dueOn">Due on</label> <input type="text" id="dueOn" name="frmDueOn" size="10" value="<s:date name="issue.dueOn" format="dd/MM/yyyy"/>"> (dd/mm/yyyy)
<label for="estimate">Estimated time</label> <input type="text" id="estimate" name="estimated_time" size="5" value="<s:property value="issue.estimatedTime"/>"> hours</p>
<p><label for="tags">Add tags</label> <input type="text" id="tags" name="frmTags" size="40"> (separated by commas)</p>
<p><label for="updateComment">Comment</label><br><textarea id="updateComment" name="frmComment.text" rows="3" cols="70"></textarea></p>
<p><label for="updateFile">Attachments</label> <input type="file" id="updateFile" name="frmFile" multiple></p>
<p><input type="submit" value="Save changes"></p>
</form>

<s:if test="#lead">
<form id="move" method="post" action="${issueUrl}/move">
<p><label for="moveTo">Move to</label>
<select id="moveTo" name="subProject_id"><s:iterator value="projectsToMove" var="mp"><s:iterator value="#mp.subprojects" var="msp"><option value="<s:property value="#msp.id"/>"><s:property value="#mp.name"/> / <s:property value="#msp.name"/></option></s:iterator></s:iterator></select>
<input type="submit" value="Move"></p>
</form>
</s:if>
</s:if>

<h2 id="panelComments">Comments</h2>
<s:iterator value="issuesComments" var="cm">
<div class="comment"><p class="meta"><s:property value="#cm.user.fullName"/>, <s:date name="#cm.dateAdded" format="dd/MM/yyyy HH:mm"/>
<s:if test="#me != null && #me.equals(#cm.user)">
  <a href="${issueUrl}/editComment?commentId=<s:property value="#cm.id"/>#panelComments">edit</a>
  <form class="inline" method="post" action="${issueUrl}/removeComment"><input type="hidden" name="commentId" value="<s:property value="#cm.id"/>"><input type="submit" value="remove"></form>
</s:if></p>
<s:if test="editableComment != null && editableComment.id == #cm.id">
<form id="editComment" method="post" action="${issueUrl}/updateComment">
<input type="hidden" name="frmComment.id" value="<s:property value="#cm.id"/>">
<textarea name="frmComment.text" rows="3" cols="70"><s:property value="#cm.text"/></textarea>
<input type="submit" value="Save comment"></form>
</s:if>
<s:else><p><s:property value="#cm.text"/></p></s:else>
</div>
</s:iterator>
<s:if test="#me != null && !#project.archived">
<form id="addComment" method="post" action="${issueUrl}/addComment" enctype="multipart/form-data">
<p><textarea name="frmComment.text" rows="3" cols="70"></textarea></p>
<p><input type="file" name="frmFile" multiple> <input type="submit" value="Add comment"></p>
</form>
</s:if>

<h2 id="panelAttachments">Attachments</h2>
<s:set var="grouped" value="groupedAttachments"/>
<s:if test="issue.attachments.isEmpty()"><p>None.</p></s:if>
<s:else>
<p>Images: <s:iterator value="#grouped['images']"><span class="attachment image"><s:property value="name"/></span> </s:iterator></p>
<p>Documents: <s:iterator value="#grouped['documents']"><span class="attachment"><s:property value="name"/></span> </s:iterator></p>
<p><a href="${issueUrl}/downloadZip">Download all as a zip</a></p>
</s:else>
<s:if test="#me != null && !#project.archived">
<form id="addAttachment" method="post" action="${issueUrl}/addAttachment" enctype="multipart/form-data">
<p><input type="file" name="frmFile" multiple> <input type="submit" value="Upload"></p>
</form>
</s:if>

<s:if test="!(notNormalUser && #project.hideLogTimeFromClient)">
<h2 id="panelTime">Time log</h2>
<table class="timelog">
<s:iterator value="timeLogList" var="tl">
<tr><td><s:date name="#tl.createdAt" format="dd/MM/yyyy"/></td><td><s:property value="#tl.createdByUser"/></td><td><s:property value="#tl.effort"/> hours</td><td><s:property value="#tl.description"/></td>
<td><s:if test="#editable && (#lead || #me.equals(#tl.createdBy))"><form class="inline" method="post" action="${issueUrl}/deleteTime"><input type="hidden" name="timelog" value="<s:property value="#tl.id"/>"><input type="submit" value="delete"></form></s:if></td></tr>
</s:iterator>
</table>
<s:if test="#editable">
<form id="logTime" method="post" action="${issueUrl}/logTime">
<input type="hidden" name="frmTimeLog.createdBy.id" value="<s:property value="#me.id"/>">
<p><label>Date <input type="text" name="frmTimeLog_createdAt" size="10" value="<s:date name="new java.util.Date()" format="dd/MM/yyyy"/>"></label>
<label>Hours <input type="text" name="frmTimeLog_effort" size="4"></label>
<label>Note <input type="text" name="frmTimeLog.description" size="30"></label>
<input type="submit" value="Log time"></p>
</form>
</s:if>
</s:if>

<h2>Change log</h2>
<ul class="changelog">
<s:iterator value="changeLogList" var="log">
<li><s:date name="#log.created" format="dd/MM/yyyy HH:mm"/> <s:property value="#log.staticUserName"/>,
    <s:property value="#log.event.name().toLowerCase().replace('_', ' ')"/>: <span class="changes"><s:property value="#log.comment"/></span></li>
</s:iterator>
</ul>

<h2>Tag cloud</h2>
<p class="tagcloud"><s:iterator value="tagCloud"><a href="${ctx}/issues?query=<s:property value="label"/>"><s:property value="label"/></a> (<s:property value="count"/>) </s:iterator></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
