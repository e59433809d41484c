<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Sub-projects"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Sub-projects</h1>
<s:if test="isEmpty()"><p>None.</p></s:if>
<s:else>
<table>
<tr><th>Name</th><th>Description</th><th>Project</th></tr>
<s:iterator value="top">
<tr><td><s:property value="name"/></td><td><s:property value="description"/></td>
    <td><a href="${ctx}/projects/<s:property value="project.id"/>"><s:property value="project.name"/></a></td></tr>
</s:iterator>
</table>
</s:else>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
