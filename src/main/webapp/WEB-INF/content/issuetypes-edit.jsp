<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Issue type"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Issue type <s:property value="name"/></h1>
<p><s:property value="description"/></p>
<p>Project: <a href="${ctx}/projects/<s:property value="project.id"/>"><s:property value="project.name"/></a>
   (<a href="${ctx}/issuetypes?project=<s:property value="project.id"/>">its issue types</a>)</p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
