Hello ${user.username},

${(currentUser.username)!"Someone"} created an issue and assigned it to you.

#${object.model.id?c} ${object.model.title}
Project: ${object.model.subProject.project.name} / ${object.model.subProject.name}
Type: ${(object.model.type.name)!""}
Priority: ${(object.model.priority.name)!""}

${object.model.description}

${applicationUrl}/issues/${object.model.id?c}
