<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Forgot your password?"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Forgot your password?</h1>
<p class="error">A password reset for <b><s:property value="username"/></b> is already pending: follow the link in the mail that was sent.</p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
