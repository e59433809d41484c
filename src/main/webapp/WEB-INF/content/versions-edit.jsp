<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Versions"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<c:set var="projectId" value="${param.project}"/>
<%-- Reached by show (the version asked for is the model) and by fixfor (the versions not yet
     released are the model). --%>
<s:if test="top instanceof com.wellavel.fixx.model.Version">
<c:set var="projectId"><s:property value="project.id"/></c:set>
<h1>Version <s:property value="name"/></h1>
<p><s:property value="description"/></p>
<p><s:if test="release != null">Release date: <s:date name="release" format="dd/MM/yyyy"/>. </s:if>Released: <s:if test="released">yes</s:if><s:else>no</s:else>.</p>
</s:if>
<s:else>
<s:set var="versionId" value="id"/>
<h1>Versions</h1>
</s:else>
<p><a href="${ctx}/projects/${projectId}">Project page</a> |
   <a href="${ctx}/versions?project=${projectId}">All versions</a></p>
<s:if test="!(top instanceof com.wellavel.fixx.model.Version)">
<%@ include file="/WEB-INF/content/versions-list.jspf" %>
</s:if>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
