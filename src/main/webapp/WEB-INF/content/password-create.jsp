<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Forgot your password?"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Forgot your password?</h1>
<p>A mail with a link to reset the password of <b><s:property value="username"/></b> has been sent.</p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
