<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Upgrade failed"/>
<%-- Minimal header: the database may be unusable when these pages are shown. --%>
<c:set var="minimalHeader" value="true"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Upgrade failed</h1>
<p>The upgrade failed; see the log for details.</p>
<p>If fixx has not been set up yet, <a href="${ctx}/setup/do">run the setup</a>.
Otherwise <a href="${ctx}/dashboard">go to the dashboard</a>.</p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
