<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- After a delete, a create refused without a licence, or a download with nothing to zip; the
     layout shows any error. --%>
<c:set var="minimalHeader" value="iphone"/>
<c:set var="pageTitle" value="Issues"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<p><a href="${ctx}/iphone/issues">Back to the issues</a></p>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
