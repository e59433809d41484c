<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- A client with no client projects. Not a redirect to /dashboard: on an iPhone that sends the
     user straight back here. --%>
<c:set var="pageTitle" value="Issues"/>
<c:set var="minimalHeader" value="iphone"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Issues</h1>
<p>You are not a client of any project yet.</p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
