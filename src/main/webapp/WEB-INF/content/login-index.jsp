<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Sign in"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Sign in</h1>
<c:if test="${not empty param.error}">
<p class="error">Sign-in failed: the username or password is wrong.</p>
</c:if>
<form method="post" action="${ctx}/j_spring_security_check">
<p><label for="j_username">Username or OpenID</label>
   <input type="text" id="j_username" name="j_username" value="<c:out value="${sessionScope.SPRING_SECURITY_LAST_USERNAME}"/>"></p>
<p><label for="j_password">Password</label>
   <input type="password" id="j_password" name="j_password"></p>
<p><input type="submit" value="Sign in"></p>
</form>
<p><a href="${ctx}/password">Forgot your password?</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
