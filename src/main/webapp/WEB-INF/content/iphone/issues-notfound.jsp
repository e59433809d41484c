<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="minimalHeader" value="iphone"/>
<c:set var="pageTitle" value="Issue not found"/>
<% response.setStatus(404); %>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Issue not found</h1>
<p><a href="${ctx}/iphone/issues">Back to the issues</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
