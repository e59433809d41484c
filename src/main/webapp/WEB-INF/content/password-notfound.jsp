<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Forgot your password?"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Forgot your password?</h1>
<p class="error">There is no user with the username <b><s:property value="username"/></b>.</p>
<p><a href="${ctx}/password">Try again</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
