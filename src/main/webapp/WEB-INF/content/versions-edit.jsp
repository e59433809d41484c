<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Versions"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<c:set var="projectId" value="${param.project}"/>
<%-- Reached by show (the project's versions, the one asked for marked) and by fixfor (the versions
     not yet released). The version list is the model in both. --%>
<s:set var="versionId" value="id"/>
<h1>Versions</h1>
<p><a href="${ctx}/projects/${projectId}">Project page</a> |
   <a href="${ctx}/versions?project=${projectId}">All versions</a></p>
<%@ include file="/WEB-INF/content/versions-list.jspf" %>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
