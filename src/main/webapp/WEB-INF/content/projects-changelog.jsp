<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Change log"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<c:set var="projectId" value="${id}"/>
<h1><s:property value="name"/>: change log</h1>
<%@ include file="/WEB-INF/content/projects-nav.jspf" %>
<s:set var="logs" value="changeLogs"/>
<s:if test="#logs.isEmpty()"><p>No changes yet.</p></s:if>
<ul>
<s:iterator value="#logs">
  <li><s:date name="created" format="dd/MM/yyyy HH:mm"/>
      <s:property value="staticUserName"/>,
      <s:property value="event.name().toLowerCase().replace('_', ' ')"/>
      <s:if test="event.name() != 'ISSUE_DELETED'"><a href="${ctx}/issues/<s:property value="object_reference"/>">#<s:property value="object_reference"/></a></s:if>
      <s:else>#<s:property value="object_reference"/></s:else>:
      <s:property value="comment"/></li>
</s:iterator>
</ul>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
