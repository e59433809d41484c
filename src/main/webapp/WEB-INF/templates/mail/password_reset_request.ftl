Hello ${user.username},

Someone asked for a new password for your account. To get one, open this link:

${applicationUrl}/password/${object.user.id?c}?key=${object.user.resetPasswordKey}

If you did not ask for it, ignore this mail: your password stays as it is.
