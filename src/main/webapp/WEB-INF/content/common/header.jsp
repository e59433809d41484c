<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%-- Shared layout, part 1. Use with a static include: <%@ include file="/WEB-INF/content/common/header.jsp" %>
     Optional page variables, set before the include: pageTitle (the window title) and
     minimalHeader (any value: no nav bar and no user lookup, as on the setup pages). --%>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>fixx<c:if test="${not empty pageTitle}"> - <c:out value="${pageTitle}"/></c:if></title>
<link rel="stylesheet" type="text/css" href="${ctx}/styles/fixx.css">
</head>
<body>
<div id="header">
<c:choose>
<c:when test="${empty minimalHeader}">
<%-- currentUser is null when signed out, and simply absent on actions that are not a BaseAction --%>
<c:set var="fixxUser" value="${currentUser}"/>
<ul id="nav">
  <li><a href="${ctx}/dashboard">Dashboard</a></li>
  <li><a href="${ctx}/projects">Projects</a></li>
  <li><a href="${ctx}/issues">Issues</a></li>
  <li><a href="${ctx}/issues/new">New issue</a></li>
  <c:if test="${fixxUser.administrator}"><li><a href="${ctx}/admin/projects">Admin</a></li></c:if>
  <c:choose>
    <c:when test="${not empty fixxUser}">
      <li><a href="${ctx}/profile">Profile</a></li>
      <li class="user"><c:out value="${fixxUser.fullName}"/> (<a href="${ctx}/logout">sign out</a>)</li>
    </c:when>
    <c:otherwise><li class="user"><a href="${ctx}/login">sign in</a></li></c:otherwise>
  </c:choose>
</ul>
</c:when>
<c:otherwise><span class="brand">fixx</span></c:otherwise>
</c:choose>
</div>
<div id="content">
<%-- Session messages (saveMessage) and alerts (addAlertMessage) come from the resource bundle and
     may contain links, so they are written unescaped; each is shown once. --%>
<c:if test="${not empty sessionScope.messages}">
<ul class="messages"><c:forEach var="fixxMsg" items="${sessionScope.messages}"><li>${fixxMsg}</li></c:forEach></ul>
<c:remove var="messages" scope="session"/>
</c:if>
<c:if test="${not empty sessionScope.alerts}">
<ul class="alerts"><c:forEach var="fixxMsg" items="${sessionScope.alerts}"><li>${fixxMsg}</li></c:forEach></ul>
<c:remove var="alerts" scope="session"/>
</c:if>
<s:actionerror/>
<s:actionmessage/>
<s:fielderror/>
