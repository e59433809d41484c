/*
 * Checks the licence page of the shared running webapp. The admin page must contain the key read
 * from the installation's setup.properties. A multipart upload of plain text in the license field
 * must be answered with the invalid-licence message and must leave no license/license.bin in the
 * data folder.
 */
package com.wellavel.fixx.webapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/** Job 24: the licence page shows the server key, and a file that is not a licence is refused and removed. */
public class LicenseIT {

    @Test
    public void showsTheServerKeyAndRefusesAFileThatIsNotALicence() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        Properties setupInfo = new Properties();
        try (Reader r = Files.newBufferedReader(Webapp.get().data("setup.properties").toPath())) {
            setupInfo.load(r);
        }
        assertTrue(admin.get("/admin/license").body().contains(setupInfo.getProperty("key")));

        // The upload is written under target, outside the webapp's data folder.
        File upload = new File("target/not-a-licence.bin");
        Files.write(upload.toPath(), "not a licence".getBytes());
        String page = admin.postMultipart("/admin/license", Map.of(), "license", upload).body();
        assertTrue(page, page.contains("The licence file is not valid."));
        // Checked after the refusal: the rejected file must not remain as the stored licence.
        assertFalse(Webapp.get().data("license/license.bin").exists());
    }
}
