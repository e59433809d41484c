<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Administration: new project"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>New project</h1>
<s:set var="me" value="currentUser"/>
<form method="post" action="${ctx}/admin/projects">
<%-- "from" has no getter: it is carried from the request so that projects-redirect can read it --%>
<input type="hidden" name="from" value="<c:out value="${param.from}"/>">
<p><label for="name">Name (required)</label>
   <input type="text" id="name" name="name" maxlength="40" value="<s:property value="name"/>"></p>
<p><label for="description">Description</label>
   <textarea id="description" name="description" rows="3" cols="50"><s:property value="description"/></textarea></p>
<p><label for="owner_id">Owner</label>
   <select id="owner_id" name="owner_id">
   <s:iterator value="userList">
     <option value="<s:property value="id"/>"<s:if test="id == #me.id"> selected</s:if>><s:property value="fullName"/> (<s:property value="username"/>)</option>
   </s:iterator>
   </select></p>
<p><input type="submit" value="Create"> <a href="${ctx}/admin/projects">Cancel</a></p>
</form>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
