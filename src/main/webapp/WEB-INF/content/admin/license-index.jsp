<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Licence"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Licence</h1>
<p>Server key for your licence: <code><s:property value="serverKey"/></code></p>

<form method="post" action="${ctx}/admin/license" enctype="multipart/form-data">
<p><label for="license">Licence file</label>
   <input type="file" id="license" name="license"></p>
<p><input type="submit" value="Install"></p>
</form>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
