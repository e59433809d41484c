<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Setup complete"/>
<c:set var="minimalHeader" value="true"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Setup is complete</h1>
<p>Sign in as the administrator with the username <b>administrator</b> and the password <b>password</b>,
then change the password in your profile.</p>
<p><a href="${ctx}/login">Sign in</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
