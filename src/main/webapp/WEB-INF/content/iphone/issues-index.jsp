<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Issues"/>
<c:set var="minimalHeader" value="iphone"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Issues</h1>
<form method="get" action="${ctx}/iphone/issues">
<p><input type="text" name="query" value="<s:property value="query"/>"> <input type="submit" value="Search"></p>
</form>
<s:if test="model.isEmpty()"><p>No issues found.</p></s:if>
<ul class="iphone">
<s:iterator value="model">
  <li><a href="${ctx}/iphone/issues/<s:property value="id"/>">#<s:property value="id"/> <s:property value="title"/></a>
      <s:property value="priority.name"/>, <s:property value="assignedTo.fullName"/></li>
</s:iterator>
</ul>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
