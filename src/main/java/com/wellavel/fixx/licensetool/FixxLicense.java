package com.wellavel.fixx.licensetool;

import de.schlichtherle.license.LicenseContent;

/**
 * The licence content the application verifies: the standard TrueLicense content plus the server
 * key the licence was issued for and the licence version.
 */
public class FixxLicense extends LicenseContent {

    private static final long serialVersionUID = -3402389137286924383L;

    private String serverKey;
    private String version;

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
