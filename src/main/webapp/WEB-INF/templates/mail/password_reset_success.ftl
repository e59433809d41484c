Hello ${object.model.username},

Your password has been reset. Your new password is:

${object.password}

Sign in at ${applicationUrl}/login and change it on your profile page.
