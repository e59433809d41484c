<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Migration"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Import finished</h1>
<pre id="migrationLog"><s:property value="migrationLog"/></pre>
<p><a href="${ctx}/dashboard">Dashboard</a> | <a href="${ctx}/admin/migration">Import again</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
