<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="New issue"/>
<c:set var="minimalHeader" value="iphone"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<p><a href="${ctx}/iphone/issues">Issues</a></p>
<h1>New issue</h1>
<s:if test="frmProject != null">
<form method="post" action="${ctx}/iphone/issues">
<input type="hidden" name="frmProject.id" value="<s:property value="frmProject.id"/>">
<input type="hidden" name="frmIssueType.id" value="-1"><input type="hidden" name="frmPriority.id" value="-1">
<input type="hidden" name="frmFixIn.id" value="-1"><input type="hidden" name="frmFixFor.id" value="-1">
<p><s:property value="frmProject.name"/> /
<select name="frmSubProject.id"><s:iterator value="subProjects"><option value="<s:property value="id"/>"><s:property value="name"/></option></s:iterator></select></p>
<p><input type="text" name="title" placeholder="Title"></p>
<p><textarea name="description" rows="4" cols="30" placeholder="Description"></textarea></p>
<p><input type="submit" value="Create issue"></p>
</form>
</s:if>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
