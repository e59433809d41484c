Hello ${user.username},

${(currentUser.username)!"Someone"} assigned an issue to you.

#${object.model.id?c} ${object.model.title}
Project: ${object.model.subProject.project.name} / ${object.model.subProject.name}
Priority: ${(object.model.priority.name)!""}

${applicationUrl}/issues/${object.model.id?c}
