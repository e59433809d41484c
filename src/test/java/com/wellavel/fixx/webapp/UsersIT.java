/*
 * Exercises the administrator's profile, avatar and password reset against the shared webapp. A
 * GreenMail SMTP server is started once for the class on the port the setup configured, so the
 * server's mails can be read back. mail waits for the n-th received message and returns its
 * subject and body, while signsIn tries a sign-in from a fresh browser. The reset test switches on
 * the Twitter settings in fixx.properties and starts TwitterStub on the webapp's twitter port. It
 * then restores both the file and the administrator's password, so later tests can still sign in
 * with password.
 */
package com.wellavel.fixx.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.TwitterStub;

/** Jobs 21 to 23 for the administrator: profile and avatar, password reset and its mails. */
public class UsersIT {

    /**
     * Shared by all tests in the class, so mail numbering runs across them; the reset test
     * therefore counts the mails already received first.
     */
    private static GreenMail smtp;

    @BeforeClass
    public static void startSmtp() throws Exception {
        smtp = new GreenMail(new ServerSetup(Webapp.get().smtpPort, "localhost", "smtp"));
        smtp.start();
    }

    @AfterClass
    public static void stopSmtp() {
        smtp.stop();
    }

    /** The subject and body of the n-th mail received (from 1), once it is there. */
    private static String mail(int n) throws Exception {
        // Waits up to ten seconds for at least n mails. Messages are indexed from 0, so mail 1 is
        // element 0, and CRLF line ends become \n so the patterns can match across lines.
        assertTrue("mail " + n + " not received", smtp.waitForIncomingEmail(10000, n));
        MimeMessage m = smtp.getReceivedMessages()[n - 1];
        return m.getSubject() + "\n" + GreenMailUtil.getBody(m).replace("\r\n", "\n");
    }

    private static boolean signsIn(String password) throws Exception {
        HttpResponse<String> r = new Webapp.Browser(Webapp.get()).login("administrator", password);
        // A failed sign-in redirects with error in the Location; a missing header counts as
        // failure through the default value error.
        return !r.headers().firstValue("Location").orElse("error").contains("error");
    }

    @Test
    public void profileChecksTheEmailAndNormalisesTheOpenid() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        HttpResponse<String> r = admin.post("/profile/1", "_method", "put", "email", "not-an-address");
        assertEquals(400, r.statusCode());
        assertTrue(r.body().contains("E-mail is not valid."));
        // A refused change is not stored either.
        assertTrue(admin.get("/profile").body().contains("value=\"admin@example.com\""));
        // A mismatched confirmation is refused; the later signsIn("password") shows that the
        // password stayed the same.
        r = admin.post("/profile/1", "_method", "put", "email", "admin@example.com", "new_password", "x1", "confirmPassword", "x2");
        assertTrue(r.body().contains("do not match"));
        r = admin.post("/profile/1", "_method", "put", "email", "admin@example.com", "openid", "example.org/admin");
        assertTrue(r.body().contains("Your profile was updated."));
        assertTrue(admin.get("/profile").body().contains("value=\"http://example.org/admin/\""));
        assertTrue(signsIn("password"));
        assertTrue(admin.get("/profile/999").body().contains("There is no such user."));
    }

    @Test
    public void avatarIsStoredAt96x96AndDefaultsToThePlaceholder() throws Exception {
        Webapp.Browser admin = Webapp.Browser.admin();
        // With no avatar uploaded, the profile avatar is byte for byte the placeholder image.
        assertArrayEquals(admin.getBytes("/images/avatar.jpg").body(), admin.getBytes("/profile/1/avatar").body());
        File png = File.createTempFile("avatar", ".png");
        // A 200 by 100 PNG sent as application/octet-stream is refused by type, and the
        // placeholder stays in place.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        Map<String, String> fields = Map.of("_method", "put", "email", "admin@example.com");
        assertTrue(admin.postMultipart("/profile/1", fields, "frmAvatar", png).body().contains("must be a gif, jpeg or png"));
        assertArrayEquals(admin.getBytes("/images/avatar.jpg").body(), admin.getBytes("/profile/1/avatar").body());
        // Sent as image/png, the same file is stored and served at 96 by 96 regardless of its
        // original size.
        admin.postMultipart("/profile/1", fields, "frmAvatar", png, "image/png");
        BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(admin.getBytes("/profile/1/avatar").body()));
        assertEquals(96, avatar.getWidth());
        assertEquals(96, avatar.getHeight());
        // An upload whose file name is another user's id leaves that user's avatar alone.
        File other = Webapp.get().data("avatars/999"), named = new File(png.getParentFile(), "999");
        Files.writeString(other.toPath(), "999's avatar");
        Files.copy(png.toPath(), named.toPath(), StandardCopyOption.REPLACE_EXISTING);
        admin.postMultipart("/profile/1", fields, "frmAvatar", named, "image/png");
        assertEquals("999's avatar", Files.readString(other.toPath()));
    }

    @Test
    public void passwordResetMailsAKeyLinkThenANewPasswordAndPostsNothing() throws Exception {
        Webapp app = Webapp.get();
        Webapp.Browser anonymous = new Webapp.Browser(app);
        Path config = app.data("fixx.properties").toPath();
        String settings = Files.readString(config);
        // Started before the try block so the finally block can stop it; the webapp reaches it
        // through the proxy port set when its JVM was launched.
        TwitterStub twitter = TwitterStub.start(app.twitterPort);
        // Set only once a new password has been read, so the finally block resets the password
        // only when the reset went through.
        String password = null;
        try {
            // Twitter on: a reset mail carries a password, so it is never posted.
            Files.writeString(config, settings.replaceAll("(?m)^(fixx\\.config\\.twitter_(id|password)) *=.*$", "$1 = fixx"));
            assertTrue(anonymous.post("/password", "username", "nobody").body().contains("There is no user"));
            // Mails from earlier tests are counted so the reset mails can be read by their
            // position after them.
            int mails = smtp.getReceivedMessages().length;
            assertTrue(anonymous.post("/password", "username", "administrator").body().contains("has been sent"));
            String request = mail(mails + 1);
            assertTrue(request, request.startsWith("[fixx] Password reset request"));
            // A second request while one is pending is refused without a mail, so the next mail
            // received is the new-password one.
            assertTrue(anonymous.post("/password", "username", "administrator").body().contains("already pending"));
            // Captures only the path and key of the link, dropping host and port, so the browser
            // sends it to the test server.
            Matcher link = Pattern.compile("http://[^/\\s]+(/password/1\\?key=\\w+)").matcher(request);
            assertTrue(request, link.find());

            // A wrong key must leave the old password working.
            anonymous.get("/password/1?key=wrong");
            assertTrue(signsIn("password"));
            anonymous.get(link.group(1));
            String success = mail(mails + 2);
            assertTrue(success, success.startsWith("[fixx] Your new password"));
            // Reads the generated password from the mail; from then on only it signs in, and
            // password does not.
            Matcher newPassword = Pattern.compile("new password is:\\s+(\\w+)").matcher(success);
            assertTrue(success, newPassword.find());
            password = newPassword.group(1);
            assertFalse(signsIn("password"));
            assertTrue(signsIn(password));
            // Nothing was sent to the Twitter endpoints, neither a status nor a direct message.
            assertTrue(twitter.statuses.isEmpty() && twitter.directMessages.isEmpty());
        } finally {
            Files.writeString(config, settings);
            twitter.stop();
            if (password != null) {
                // Back to the password the other tests sign in with, through the profile.
                Webapp.Browser admin = new Webapp.Browser(app);
                admin.login("administrator", password);
                admin.post("/profile/1", "_method", "put", "email", "admin@example.com", "new_password", "password",
                        "confirmPassword", "password");
            }
        }
        // Confirms the restore worked before any later test signs in.
        assertTrue(signsIn("password"));
    }
}
