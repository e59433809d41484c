<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Versions"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<c:set var="projectId" value="${param.project}"/>
<h1>Versions</h1>
<p><a href="${ctx}/projects/${projectId}">Project page</a> |
   <a href="${ctx}/versions!fixfor?project=${projectId}">Versions to fix for</a></p>
<%@ include file="/WEB-INF/content/versions-list.jspf" %>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
