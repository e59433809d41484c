<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="pageTitle" value="Your profile"/>
<%@ include file="/WEB-INF/content/common/header.jsp" %>
<h1>Your profile</h1>
<p><img src="<s:property value="getUserAvatar(id.toString())"/>" width="96" height="96" alt="avatar"></p>

<%-- A PUT to /profile/{id}; the avatar makes it multipart. The username cannot be changed, and the
     stored password is never a field: a new one goes in new_password and its confirmation. --%>
<form method="post" action="${ctx}/profile/<s:property value="id"/>" enctype="multipart/form-data">
<input type="hidden" name="_method" value="put">
<p><label>Username</label> <s:property value="username"/></p>
<p><label for="firstName">First name</label>
   <input type="text" id="firstName" name="firstName" maxlength="50" value="<s:property value="firstName"/>"></p>
<p><label for="lastName">Last name</label>
   <input type="text" id="lastName" name="lastName" maxlength="50" value="<s:property value="lastName"/>"></p>
<p><label for="email">E-mail (required)</label>
   <input type="text" id="email" name="email" size="40" value="<s:property value="email"/>"></p>
<p><label for="openid">OpenID</label>
   <input type="text" id="openid" name="openid" size="40" value="<s:property value="openid"/>"></p>
<p><label for="twitterid">Twitter id</label>
   <input type="text" id="twitterid" name="twitterid" value="<s:property value="twitterid"/>"> (notifications come as direct messages too)</p>
<p><label for="new_password">New password</label>
   <input type="password" id="new_password" name="new_password"> (leave empty to keep the current one)</p>
<p><label for="confirmPassword">Confirm the new password</label>
   <input type="password" id="confirmPassword" name="confirmPassword"></p>
<p><label for="frmAvatar">Avatar</label>
   <input type="file" id="frmAvatar" name="frmAvatar"> (gif, jpeg or png; stored at 96x96)</p>
<p><input type="submit" value="Save"></p>
</form>
<%@ include file="/WEB-INF/content/common/footer.jsp" %>
