<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Upgrade"/>
<%-- Minimal header: the database may be unusable when these pages are shown. --%>
<c:set var="minimalHeader" value="true"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Upgrade complete</h1>
<p>fixx was upgraded to 1.4.</p>
<p><a href="${ctx}/dashboard">Go to the dashboard</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
