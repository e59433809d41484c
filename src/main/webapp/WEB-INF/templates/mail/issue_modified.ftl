Hello ${user.username},

${(currentUser.username)!"Someone"} changed an issue you are watching.

#${object.model.id?c} ${object.model.title}
<#list object.changes![] as change>
- ${change}
</#list>
<#if (object.comment.text)?has_content>

${object.comment.text}
</#if>

${applicationUrl}/issues/${object.model.id?c}
