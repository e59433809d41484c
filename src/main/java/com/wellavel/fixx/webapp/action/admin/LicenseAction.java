/*
 * Lets an administrator upload a license file and keeps it only if it verifies and matches this
 * server. The uploaded file is bound through setLicense. create then copies it to license.bin in
 * the configured license directory, installs and verifies it with LicenseManager, and compares its
 * server key and version with LicenseUtils. On any rejection it records an error and deletes the
 * stored file. Every action renders the index view with caching disabled, and getServerKey returns
 * this server's key from the current request.
 */
package com.wellavel.fixx.webapp.action.admin;

import com.wellavel.fixx.licensetool.FixxLicense;
import com.wellavel.fixx.utils.FileUploadUtils;
import com.wellavel.fixx.utils.LicenseUtils;

import de.schlichtherle.license.LicenseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.struts2.interceptor.validation.SkipValidation;
import org.apache.struts2.rest.DefaultHttpHeaders;
import org.apache.struts2.rest.HttpHeaders;
import org.syvetra.webapp.action.BaseAction;

public class LicenseAction extends BaseAction
{
    /**
     * Temporary file bound from the upload; when it is null, create skips all license handling and
     * just renders index.
     */
    private File license = null;
    
    private String licenseFileName = null;
    
    private String licenseContentType = null;
    
    /**
     * Holds the license returned by verify once create gets that far; stays null otherwise.
     */
    FixxLicense fixxLicense = null;

	private static final long serialVersionUID = 8062807962540071971L;
	
	@SkipValidation
    public HttpHeaders index() 
    {        
    	return new DefaultHttpHeaders("index").disableCaching();
    }
    
    public HttpHeaders create()
    {    	
    	String uploadDir = getText("path.config.license");   	    	
    	// The target name is fixed as license.bin, so each upload replaces the previous license
    	// rather than adding a second file.
    	File licenseFile = new File(uploadDir+System.getProperty("file.separator")+"license.bin");
    	if (license!=null) {    		
    		// The old file is removed first so the existence check after upload reflects only this
    		// upload and not a leftover license.
    		if (licenseFile.exists()) {
        		licenseFile.delete();
        	}
    		FileUploadUtils.upload(license, "license.bin", uploadDir);
	    	// If the copy produced no file, the license field is flagged as required and a
	    	// not-found error is added before LicenseManager is touched.
	    	if (!licenseFile.exists()) {
	    		List<String> errArgs = new ArrayList<String>();
	    		errArgs.add(getText("label.setup.license"));
	    		this.addFieldError("license",getText("errors.required",new ArrayList<Object>(errArgs)));
	    		addActionError(getText("errors.setup.licensenotfound"));
	    		return new DefaultHttpHeaders("index").disableCaching();
	    	}
			try {
				// install and verify may throw; any exception goes to the catch below, which also
				// deletes the stored file.
				LicenseManager lm = new LicenseManager(LicenseUtils.getLicenseParam());
				lm.install(licenseFile);
				fixxLicense = (FixxLicense)lm.verify();
				// A license issued for a different server key is rejected and deleted, and since
				// the old file was already removed, no license.bin remains.
				if (!fixxLicense.getServerKey().equals(LicenseUtils.getServerKey(getRequest()))) {
					addActionError(getText("errors.setup.licenseinvalid"));
					licenseFile.delete();
					return new DefaultHttpHeaders("index").disableCaching();
				}
				// The version must equal the running version exactly, otherwise the license is
				// refused the same way.
				if (!fixxLicense.getVersion().equals(LicenseUtils.getVersion())) {
					addActionError(getText("errors.setup.licenseinvalidversion"));
					licenseFile.delete();
					return new DefaultHttpHeaders("index").disableCaching();
				}
				saveMessage(getText("text.license.upgrade.success"));
			} catch (Exception e) {
				log.error(e.getMessage());
				addActionError(getText("errors.setup.licenseproblem"));
				licenseFile.delete();
				return new DefaultHttpHeaders("index").disableCaching();
			} 
    	}
    	return new DefaultHttpHeaders("index").disableCaching();
    }

    
    public String getServerKey() {
    	return LicenseUtils.getServerKey(getRequest()); 
    }
    
    public File getLicense() {
		return license;
	}

	public void setLicense(File license) {
		this.license = license;
	}

	public String getLicenseFileName() {
		return licenseFileName;
	}

	public void setLicenseFileName(String licenseFileName) {
		this.licenseFileName = licenseFileName;
	}

	public String getLicenseContentType() {
		return licenseContentType;
	}
	
	public void setLicenseContentType(String licenseContentType) {
		this.licenseContentType = licenseContentType;
	}
}
