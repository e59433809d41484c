<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Administration: projects"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Projects</h1>
<p><a href="${ctx}/admin/projects/new">New project</a></p>
<s:if test="list == null || list.isEmpty()"><p>No projects yet.</p></s:if>
<s:else>
<table>
<tr><th>Name</th><th>Owner</th><th>State</th><th></th></tr>
<s:iterator value="list">
<tr><td><a href="${ctx}/admin/projects/<s:property value="id"/>"><s:property value="name"/></a></td>
    <td><s:property value="owner.fullName"/></td>
    <td><s:if test="archived">archived</s:if><s:else>open</s:else></td>
    <td><a href="${ctx}/admin/projects/<s:property value="id"/>/edit">edit</a></td></tr>
</s:iterator>
</table>
</s:else>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
