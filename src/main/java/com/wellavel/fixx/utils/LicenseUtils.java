/*
 * Checks whether an installed license file is valid for this server and this application version.
 * isValidLicense loads license.bin from a configured directory and verifies it through a
 * LicenseManager built from getLicenseParam. It then compares the verified server key and version
 * with getServerKey and getVersion. getServerKey reads a per-installation key from a setup
 * properties file, creating the file with a random key on first use.
 */
package com.wellavel.fixx.utils;

import com.wellavel.fixx.licensetool.FixxLicense;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseManager;
import de.schlichtherle.license.LicenseParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.struts2.ServletActionContext;
import org.doomdark.uuid.UUIDGenerator;
import org.springframework.context.ApplicationContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class LicenseUtils {


	public static boolean isValidLicense(HttpServletRequest request){
		FixxLicense fixxLicense=null;
		Locale locale = LocaleContextHolder.getLocale();
		// The license directory comes from the ApplicationResources bundle key
		// path.config.license, looked up for the current Spring locale.
		String uploadDir=ResourceBundle.getBundle( "ApplicationResources",locale).getString("path.config.license");
		File licenseFile = new File(uploadDir + System.getProperty("file.separator") +"license.bin");
		if(licenseFile.exists()){
			try {
				// Any failure while installing or verifying, including a malformed or tampered
				// file, is caught below and treated as an invalid license rather than propagated.
				LicenseManager lm=new LicenseManager(LicenseUtils.getLicenseParam());
				lm.install(licenseFile);
				fixxLicense=(FixxLicense) lm.verify();
			}
			catch(Exception e){
				return false;
			}
			// All three conditions must hold: the verified content is non-null, it was issued for
			// this server's key, and it matches the version string returned by getVersion.
			return fixxLicense!=null && fixxLicense.getServerKey().equals(getServerKey(request)) && fixxLicense.getVersion().equals(getVersion());
		}

		else return false;

	}

	/**
	 * Supplies the parameters LicenseManager needs: the subject "fixx", the public key store and
	 * its passwords, and the system-root preferences node.
	 */
	public static LicenseParam getLicenseParam(){
		return new LicenseParam(){

			public CipherParam getCipherParam() {
				return new CipherParam(){

					public String getKeyPwd() {
						return "KEY_PASSWORD_PLACEHOLDER";
					}

				};
			}

			public KeyStoreParam getKeyStoreParam() {
				return new KeyStoreParam(){

					public String getAlias() {
						return "fixxPublicKey";
					}

					public String getKeyPwd() {
						return null;
					}

					// Reads fixxPublicKey.store from the web application's real path, so it
					// depends on ServletActionContext and only works while a Struts action is
					// being served.
					public InputStream getStream() throws IOException {
						final String RESOURCE = "fixxPublicKey.store" ;
						InputStream in = new FileInputStream(new File(ServletActionContext.getServletContext().getRealPath("fixxPublicKey.store"))) ;
						
						if( null == in ) {
							throw new FileNotFoundException( RESOURCE );
						} else {
							return in;
						}

					}

					public String getStorePwd() {
						return "STORE_PASSWORD_PLACEHOLDER";
					}

				};
			}

			public Preferences getPreferences() {
				return Preferences.systemRoot();
			}

			public String getSubject() {
				return "fixx";
			}

		};
	}

	/**
	 * Returns the key stored under "key" in the setup file, or null if the file cannot be read as
	 * a properties configuration.
	 */
	public static String getServerKey(HttpServletRequest request){


		File setupFile = null;
		Locale locale = LocaleContextHolder.getLocale();   

		try {
			ApplicationContext ctx = WebApplicationContextUtils.getWebApplicationContext(request.getSession().getServletContext());
			// The setup file location is taken from bundle key path.config.setupinfo and resolved
			// as a Spring resource against the web application context.
			setupFile= ctx.getResource( ResourceBundle.getBundle( "ApplicationResources",locale).getString("path.config.setupinfo")).getFile();

		} catch (IOException e) {


		}

		// First run: create the setup file holding a newly generated server key
		if(!setupFile.exists()){
			try {
				setupFile.createNewFile();
			} catch (IOException f) {
			}

			PropertiesConfiguration setupInfo = null;
			try {
				setupInfo = new PropertiesConfiguration(setupFile);
				FileChangedReloadingStrategy strategy=new FileChangedReloadingStrategy();
				setupInfo.setReloadingStrategy(strategy);
				// Stores a random UUID upper-cased with the current locale, then saves and reloads
				// so the returned value is the one actually written to disk.
				setupInfo.addProperty("key", UUIDGenerator.getInstance().generateRandomBasedUUID().toString().toUpperCase(locale));
				setupInfo.save();
				setupInfo.load();

				return setupInfo.getString("key");

			} catch (ConfigurationException g) {
			}
		}

		try {
			PropertiesConfiguration setupInfo=new PropertiesConfiguration(setupFile);
			return setupInfo.getString("key"); 
		} catch (ConfigurationException e) {
		}


		return null;
	}

	/**
	 * Licenses record this value and isValidLicense compares it exactly, so changing "1" makes
	 * licenses issued for "1" fail.
	 */
	public static String getVersion(){
		return "1";
	}

}
