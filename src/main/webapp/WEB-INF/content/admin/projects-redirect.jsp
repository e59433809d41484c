<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- After a save: back to the project's edit page, at the panel redirectView names. A project created
     from the new-issue page (from=newissue, carried by the form) goes back to that page for it. --%>
<c:choose>
<c:when test="${param.from == 'newissue'}">
<% response.sendRedirect(request.getContextPath() + "/issues/new?frmProject.id=" + request.getAttribute("id")); %>
</c:when>
<c:otherwise>
<% Object view = request.getAttribute("redirectView");
   response.sendRedirect(request.getContextPath() + "/admin/projects/" + request.getAttribute("id") + "/edit"
           + (view != null ? "#" + view : "")); %>
</c:otherwise>
</c:choose>
