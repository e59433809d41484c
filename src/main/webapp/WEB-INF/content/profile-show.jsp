<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Profile"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Profile of <s:property value="username"/></h1>
<p><img src="<s:property value="getUserAvatar(id.toString())"/>" width="96" height="96" alt="avatar"></p>
<table>
<tr><th>Username</th><td><s:property value="username"/></td></tr>
<tr><th>Name</th><td><s:property value="fullName"/></td></tr>
<tr><th>E-mail</th><td><s:property value="email"/></td></tr>
<tr><th>Twitter id</th><td><s:property value="twitterid"/></td></tr>
</table>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
