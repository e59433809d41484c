/*
 * Runs a two-step password reset. create handles a username: it stores a random reset key on that
 * user and sends a reset-request notification. show is given a user id and that key: when the key
 * matches, it clears the key, sets a new random password stored as a SHA hash, and notifies the
 * user with the plain password. The user is loaded through setId before show runs.
 */
package com.wellavel.fixx.webapp.action;

import com.wellavel.fixx.model.User;
import com.wellavel.fixx.model.enums.AuditableEvent;
import com.wellavel.fixx.service.UserService;
import com.opensymphony.xwork2.ValidationAware;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.struts2.config.Result;
import org.apache.struts2.config.Results;
import org.apache.struts2.dispatcher.ServletActionRedirectResult;
import org.apache.struts2.interceptor.validation.SkipValidation;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.util.StringUtil;
import org.syvetra.webapp.action.BaseAction;
import org.springframework.security.userdetails.UsernameNotFoundException;

@Results(
		{ @Result(name="editNew-error", type=ServletActionRedirectResult.class, value="password")
		})
public class PasswordAction extends BaseAction implements ValidationAware {

	private static final long serialVersionUID = 7426232796101298971L;

	private UserService userService;
	private User user;
	private String username;

	public String getUsername(){
		return username;
	}



	public HttpHeaders index() {
		return new DefaultHttpHeaders("index")
		.disableCaching();
	}

	@SkipValidation
	public HttpHeaders create() {
		// The username parameter is stored in a field so views can show it; a missing or unknown
		// user produces "notfound".
		username=getRequest().getParameter("username");
		if(username==null) return new DefaultHttpHeaders("notfound")
		.disableCaching();
		try{
			if(userService.getUserByUsername(username)==null) return new DefaultHttpHeaders("notfound")
			.disableCaching();
		}catch (UsernameNotFoundException e){
			return new DefaultHttpHeaders("notfound")
			.disableCaching();
		}
		user=userService.getUserByUsername(getRequest().getParameter("username"));
		
		// A user with a pending key gets "notempty" instead of a second key, so an earlier reset
		// link stays valid until used.
		if(user.getResetPasswordKey()!=null) return new DefaultHttpHeaders("notempty")
		.disableCaching();

		user.setResetPasswordKey(generateResetKey());
		user = userManager.save(user);
		Map<String, Object> notifyArgs=new HashMap<String, Object>();
		notifyArgs.put("user", user);

		sendNotification(user, notifyArgs, AuditableEvent.PASSWORD_RESET_REQUEST);
		return new DefaultHttpHeaders("create")
		.disableCaching();
	}

	public HttpHeaders show() {
		// The reset happens only when a non-empty key is given and setId has loaded a user; in
		// every case the "show" view is returned.
		if(getRequest().getParameter("key")!=null && getRequest().getParameter("key").length()>0 && user!=null){
			String resetKey=getRequest().getParameter("key");
			if(resetKey.equals(user.getResetPasswordKey())){
				String password=generatePassword();
				user.setResetPasswordKey(null);
				// Only the SHA-encoded password is saved; the plain text goes only into the
				// notification arguments.
				user.setPassword(StringUtil.encodePassword(password , "SHA"));
				user = userManager.save(user);
				Map<String, Object> notifyArgs=new HashMap<String, Object>();
				notifyArgs.put("model", user);
				notifyArgs.put("password", password);
				sendNotification(user, notifyArgs, AuditableEvent.PASSWORD_RESET_SUCCESS);
			}
		}
		return new DefaultHttpHeaders("show")
		.disableCaching();
	}



	// Expects a non-null id; an empty id leaves the user unset, so show does nothing.
	public void setId(String id) {
		if(id.length()>0){
			this.user = userService.getUserById(id);
		}
	}


	public void setUserService(UserService userService) {
		this.userService = userService;

	}

	public void validate() {

	}

	// Each of the 10 characters is picked from 62 letters and digits, for example index 10 gives
	// 'a' and index 36 gives 'A'.
	private String generatePassword() {
		SecureRandom randGen = new SecureRandom();
		StringBuffer sb = new StringBuffer(PASSWORD_LENGTH);
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			final int digit = randGen.nextInt(62);
			final char letter = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
				.charAt(digit);
			sb.append(letter);
		}
		return sb.toString();

	}

	private String generateResetKey() {
		SecureRandom randGen = new SecureRandom();
		byte[] bytes = new byte[20];
		randGen.nextBytes(bytes);
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// %02x on a byte gives its unsigned two-digit hex form, for example -1 becomes "ff",
			// so each key is exactly 40 characters.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private final static int PASSWORD_LENGTH = 10;
}
