Hello ${user.username},

${(currentUser.username)!"Someone"} resolved an issue you are watching<#list object.changes![] as resolution> as ${resolution}</#list>.

#${object.model.id?c} ${object.model.title}
<#if (object.comment.text)?has_content>

${object.comment.text}
</#if>

${applicationUrl}/issues/${object.model.id?c}
