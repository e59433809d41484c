<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Setup"/>
<c:set var="minimalHeader" value="true"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Set up fixx</h1>

<form method="post" action="${ctx}/setup/do" enctype="multipart/form-data">
<h2>Administrator</h2>
<p>The administrator account is created with the username <b>administrator</b> and the password <b>password</b>.</p>
<p><label for="email">Administrator e-mail (required)</label>
   <input type="text" id="email" name="email" size="40" value="<c:out value="${param.email}"/>"></p>

<h2>Installation</h2>
<p><label>Visibility</label>
   <input type="radio" id="typePrivate" name="type" value="private"<c:if test="${param.type ne 'public'}"> checked</c:if>>
   <label for="typePrivate">private (visitors must sign in)</label>
   <input type="radio" id="typePublic" name="type" value="public"<c:if test="${param.type eq 'public'}"> checked</c:if>>
   <label for="typePublic">public (anyone may read)</label></p>
<p><label for="name">Name</label>
   <input type="text" id="name" name="fixx.config.name" value="<c:out value="${param['fixx.config.name']}"/>"></p>

<h2>Licence</h2>
<p><input type="checkbox" id="singleUser" name="singleUser" value="true"<c:if test="${param.singleUser eq 'true'}"> checked</c:if>>
   <label for="singleUser">single-user installation, no licence needed</label></p>
<p>Server key for your licence: <code><s:property value="serverKey" default="(not available, see the server log)"/></code></p>
<p><label for="license">Licence file</label>
   <input type="file" id="license" name="license"></p>

<h2>Mail (optional)</h2>
<p><label for="mailHost">SMTP host</label>
   <input type="text" id="mailHost" name="fixx.mail.host" value="<c:out value="${param['fixx.mail.host']}"/>"> (default localhost)</p>
<p><label for="mailPort">SMTP port</label>
   <input type="text" id="mailPort" name="fixx.mail.port" size="6" value="<c:out value="${param['fixx.mail.port']}"/>"> (default 25)</p>
<p><label for="mailUsername">SMTP username</label>
   <input type="text" id="mailUsername" name="fixx.mail.username" value="<c:out value="${param['fixx.mail.username']}"/>"></p>
<p><label for="mailPassword">SMTP password</label>
   <input type="password" id="mailPassword" name="fixx.mail.password"></p>
<p><label for="mailFrom">Sender address</label>
   <input type="text" id="mailFrom" name="fixx.mail.from" value="<c:out value="${param['fixx.mail.from']}"/>"> (default fixx@localhost)</p>

<h2>Twitter (optional)</h2>
<p><label for="twitterId">Twitter id</label>
   <input type="text" id="twitterId" name="fixx.config.twitter_id" value="<c:out value="${param['fixx.config.twitter_id']}"/>"></p>
<p><label for="twitterPassword">Twitter password</label>
   <input type="password" id="twitterPassword" name="fixx.config.twitter_password"></p>

<p><input type="submit" value="Install"></p>
</form>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
