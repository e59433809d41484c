/*
 * Serves a user profile as a Struts REST action: setId loads the user from UserService into the
 * model, and show picks the edit view for the logged-in user's own profile, the show view for
 * anyone else's, or notfound when no user was loaded. validate checks the submitted username,
 * email and password confirmation, and update then saves the model, keeping the current username
 * and hashing a confirmed new password. update also stores an uploaded avatar image, which avatar
 * streams back from the avatars directory or from a default image. The frmAvatar setters receive
 * the uploaded file, its name and its content type.
 */
package com.wellavel.fixx.webapp.action;

import com.wellavel.fixx.model.User;
import com.wellavel.fixx.service.UserService;
import com.wellavel.fixx.utils.FileUploadUtils;
import com.wellavel.fixx.utils.ImageUtils;
import com.opensymphony.xwork2.ModelDriven;
import com.opensymphony.xwork2.Validateable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.EmailValidator;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.service.UserExistsException;
import org.syvetra.util.StringUtil;
import org.syvetra.webapp.action.BaseAction;

/**
 * Redirect targets: a plain success goes back to the profile path, while edit-error and input
 * return to this user's profile by id.
 */
@Results({ 
    @Result(name = "success", type = ServletActionRedirectResult.class, value = "profile"),
    @Result(name = "edit-error", type = ServletActionRedirectResult.class, value = "profile/${id}"),
    @Result(name = "input", type = ServletActionRedirectResult.class, value = "profile/${id}") })
public class ProfileAction extends BaseAction implements ModelDriven, Validateable {
	
	private static final long serialVersionUID = -9004237908040076324L;
  private User model;
  private UserService userService;
  private File frmAvatar;
	private String frmAvatarFileName;
	private String frmAvatarContentType;

  // Replaces the model with the stored user for that id; a null id leaves the model as it is, so
  // it stays null when no id was given.
  public void setId(String id) {
    if (id != null) {
      this.model = userService.getUserById(id);
    }
  }

  public Object getModel() {
    return this.model;
  }
	
	// Adds field errors: username is required, email is required and must pass the
	// commons-validator format check, and a non-empty new_password request parameter needs a
	// confirmPassword equal to it.
	public void validate() {
		
		if (model.getUsername() == null || model.getUsername().length() == 0) {
			List<String> args = new ArrayList<String>();
			args.add(getText("label.user.username"));
			this.addFieldError("username", getText("errors.required", new ArrayList<Object>(args)));
		}
		if (model.getEmail() != null && model.getEmail().length() != 0) {
			if (!EmailValidator.getInstance().isValid(model.getEmail())) {
				List<String> args = new ArrayList<String>();
				args.add(getText("label.user.email"));
				this.addFieldError("email", getText("errors.format", new ArrayList<Object>(args)));
			}
		} else {
			List<String> args = new ArrayList<String>();
			args.add(getText("label.user.email"));
			this.addFieldError("email", getText("errors.required", new ArrayList<Object>(args)));
		}
		// An empty or absent new_password means no password change is asked for, so
		// confirmPassword is not checked then.
		if (getRequest().getParameter("new_password") != null && getRequest().getParameter("new_password").length() > 0 && (model.getConfirmPassword() == null || model.getConfirmPassword().length() == 0 || !model.getConfirmPassword().equals(getRequest().getParameter("new_password")))) {
			this.addFieldError("confirmPassword", getText("errors.password.confirm"));
		}
	}
	
  // Shows the logged-in user's profile by loading it through setId and taking the usual show path,
  // which leads to the edit view.
  public HttpHeaders index() {
    setId(getCurrentUser().getId().toString());
    return show();
  }
	
	public HttpHeaders edit() {
		return new DefaultHttpHeaders("edit").disableCaching();
	}
  
  public HttpHeaders show() {
    if (model == null) {
      return new DefaultHttpHeaders("notfound").disableCaching();
    }
    // Only the owner of the profile gets the editable form; the ids are compared with equals.
    if (getCurrentUser() != null && model.getId().equals(getCurrentUser().getId())) {
      return edit();
    } else {
      return new DefaultHttpHeaders("show").disableCaching();
    }
  }
	
	// Streams the avatar as an attachment named after the user id with a .jpg extension, falling
	// back to the default image in the web app when the avatars directory holds no file named by
	// the id.
	public HttpHeaders avatar() {
		try {
			OutputStream outputStream = getResponse().getOutputStream();
			HttpServletResponse response = getResponse();
			String uploadDir = getText("path.config.avatars");
			File file = new File(uploadDir + System.getProperty("file.separator") + model.getId());
			if (!file.exists()) {
				file = new File(ServletActionContext.getServletContext().getRealPath(getText("path.avatar.default")));
			}
			FileInputStream fileInputStream = new FileInputStream(file);
			try {
				byte[] buffer = new byte[65536];
				int bytesRead;
				// The content type is always image/jpeg, whatever format the stored file has;
				// Cache-Control lets clients keep it for 25 seconds.
				response.setContentType("image/jpeg");
	      response.addHeader("Content-Disposition", "attachment; filename=" + model.getId() + ".jpg");
	      response.setContentLength((int)file.length());
	      response.addHeader("Cache-Control","max-age=25");
				// Copies in 64 KB chunks until read returns -1 at end of file.
				while ((bytesRead = fileInputStream.read(buffer)) != -1) {
	        outputStream.write(buffer, 0, bytesRead);
	      }
			} finally {
				fileInputStream.close();
			}
      outputStream.close();
		} catch (IOException i) {
			log.error(i.getMessage());
			return new DefaultHttpHeaders().disableCaching().withStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return new DefaultHttpHeaders().disableCaching().withStatus(HttpServletResponse.SC_OK);
	}

  // Saves the profile only when the model is the logged-in user's own; otherwise nothing is stored
  // and the edit view is still returned with the model's id.
  public HttpHeaders update() {
    if (model.getId().equals(getCurrentUser().getId())) {
      try {
      	if (model.getOpenid() != null && model.getOpenid().length() > 0 && !model.getOpenid().endsWith("/")) {
      		model.setOpenid(model.getOpenid().concat("/"));
      	}
      	if (model.getOpenid() != null && model.getOpenid().length() > 0 && !model.getOpenid().startsWith("http://") && !model.getOpenid().startsWith("https://")) {
      		model.setOpenid("http://".concat(model.getOpenid()));
      	}
      	// The username can't be changed here; whatever was submitted is replaced by the logged-in
      	// user's name.
      	if (!model.getUsername().equals(getCurrentUser().getUsername())) {
      		model.setUsername(getCurrentUser().getUsername());
      	}
      	try {
			    // The password is only replaced, with a SHA encoding from StringUtil, when
			    // new_password and confirmPassword are both non-empty and equal.
			    if (getRequest().getParameter("new_password") != null && getRequest().getParameter("new_password").length() > 0 && model.getConfirmPassword() != null && model.getConfirmPassword().length() > 0 && model.getConfirmPassword().equals(getRequest().getParameter("new_password"))) {
			    	model.setPassword(StringUtil.encodePassword(getRequest().getParameter("new_password"), "SHA"));
			    }
      	} catch (NullPointerException n) {
			    log.error(n.getMessage());
			  }
        // save returns the stored user, which becomes the model for the rest of the request.
        this.model = userService.save(model);
        saveMessage(getText("text.profile.updated.success"));
      } catch (UserExistsException e) {
        log.error(e.getMessage());
      }
    }
		// Did the user upload an avatar for their own profile?
		if (this.frmAvatar != null && model.getId().equals(getCurrentUser().getId())) {
			// Is the avatar an image?
			String avatarFileName = baseFileName(this.frmAvatarFileName);
			// Only GIF, JPEG (as image/jpg or image/jpeg) and PNG content types are taken; any
			// other type adds an action error and the upload is dropped.
			if (!this.frmAvatarContentType.equals("image/gif") && !this.frmAvatarContentType.equals("image/jpg") && !this.frmAvatarContentType.equals("image/jpeg") && !this.frmAvatarContentType.equals("image/png")) {
				this.addActionError(getText("error.avatar.invalid_content"));
			} else if (avatarFileName == null) {
				this.addActionError(getText("error.avatar.invalid_content"));
			} else {
				// the upload is kept under a name led by this user's id, so it cannot be another user's avatar file
				String tmpDestination = getText("path.config.avatars") + System.getProperty("file.separator") + model.getId() + "_" + avatarFileName;
				// The upload is stored as id_name, the old avatar named by the id is deleted, the
				// image is resized to 96 by 96 into the file named by the id, and the temporary
				// id_name copy is removed.
				FileUploadUtils.upload(frmAvatar, model.getId() + "_" + avatarFileName, getText("path.config.avatars"));
				new File(getText("path.config.avatars") + System.getProperty("file.separator") + model.getId().toString()).delete();
				ImageUtils.resize(tmpDestination, getText("path.config.avatars") + System.getProperty("file.separator") + model.getId().toString(), 96, 96, 100);
				new File(tmpDestination).delete();
			}
		}
    return new DefaultHttpHeaders("edit").setLocationId(model.getId());
  }
  
  public void setUserService(UserService userService) {
    this.userService = userService;
  }

  // Keeps only the part after the last slash or backslash, so C:\pics\me.png gives me.png and a/b/
  // gives an empty name; empty, . and .. become null, which update rejects.
  private static String baseFileName(String fileName) {
    if (fileName == null) {
      return null;
    }
    String name = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
    if (name.length() == 0 || name.equals(".") || name.equals("..")) {
      return null;
    }
    return name;
  }
	
	public File getFrmAvatar() {
		return this.frmAvatar;
	}
	
	public void setFrmAvatar(File frmAvatar) {
		this.frmAvatar = frmAvatar;
	}
	
	public String getFrmAvatarFileName() {
		return this.frmAvatarFileName;
	}
	
	public void setFrmAvatarFileName(String frmAvatarFileName) {
		this.frmAvatarFileName = frmAvatarFileName;
	}
	
	public String getFrmAvatarContentType() {
		return this.frmAvatarContentType;
	}
	
	public void setFrmAvatarContentType(String frmAvatarContentType) {
		this.frmAvatarContentType = frmAvatarContentType;
	}

}
