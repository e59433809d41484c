<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Forgot your password?"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Forgot your password?</h1>
<p>Give your username: a mail with a link to reset your password is sent to your e-mail address.</p>
<form method="post" action="${ctx}/password">
<p><label for="username">Username</label>
   <input type="text" id="username" name="username"></p>
<p><input type="submit" value="Send"></p>
</form>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
