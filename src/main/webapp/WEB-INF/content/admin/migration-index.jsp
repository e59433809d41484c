<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Migration"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Import from another tracker</h1>
<p>Imports the users, projects, versions, sub-projects, issues, comments, attachments and tags of a Mantis or
   Bugzilla database, or of a Basecamp account (its address, user name and password; no driver).</p>

<form method="post" action="${ctx}/admin/migration">
<p><label for="type">Source</label>
   <select id="type" name="type">
     <option value="1"<c:if test="${param.type eq '1'}"> selected</c:if>>Mantis</option>
     <option value="2"<c:if test="${param.type eq '2'}"> selected</c:if>>Bugzilla</option>
     <option value="3"<c:if test="${param.type eq '3'}"> selected</c:if>>Basecamp</option>
   </select></p>
<p><label for="url">URL</label>
   <input type="text" id="url" name="url" size="60" value="<c:out value="${param.url}"/>">
   (for example jdbc:mysql://localhost/mantis, or https://example.basecamphq.com)</p>
<p><label for="username">Username</label>
   <input type="text" id="username" name="username" value="<c:out value="${param.username}"/>"></p>
<p><label for="password">Password</label>
   <input type="password" id="password" name="password"></p>
<p><label for="driver">Driver class</label>
   <input type="text" id="driver" name="driver" size="40" value="<c:out value="${param.driver}"/>">
   (for example com.mysql.jdbc.Driver)</p>
<p><input type="submit" value="Import"></p>
</form>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
