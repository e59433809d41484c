<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Roadmap"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<c:set var="projectId" value="${id}"/>
<h1><s:property value="name"/>: roadmap</h1>
<%@ include file="/WEB-INF/content/projects-nav.jspf" %>
<%@ include file="/WEB-INF/content/projects-versions.jspf" %>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
