Hello ${user.username},

${(currentUser.username)!"Someone"} commented on an issue you are watching.

#${object.model.id?c} ${object.model.title}

${(object.comment.text)!""}

${applicationUrl}/issues/${object.model.id?c}#panelComments
