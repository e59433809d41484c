<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Profile"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Profile</h1>
<p>There is no such user.</p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
