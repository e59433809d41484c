<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Reset your password"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Reset your password</h1>
<%-- The action does not tell whether the key matched: with the right key the password has changed. --%>
<p>If the link was valid, a new password has been mailed to you.</p>
<p><a href="${ctx}/login">Sign in</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
