<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="minimalHeader" value="iphone"/>
<c:set var="pageTitle" value="Access denied"/>
<% response.setStatus(403); %>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Access denied</h1>
<p>This issue belongs to a restricted project.</p>
<p><a href="${ctx}/iphone/issues">Back to the issues</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
