package org.syvetra.service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.mail.MailException;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;

/**
 * Sends plain-text mail through a Spring MailSender (BaseAction gives it a configured
 * JavaMailSenderImpl).
 */
public class MailEngine {

    private final Log log = LogFactory.getLog(MailEngine.class);
    private MailSender mailSender;

    public MailEngine() {
    }

    public void setMailSender(MailSender mailSender) {
        this.mailSender = mailSender;
    }

    public MailSender getMailSender() {
        return mailSender;
    }

    /**
     * Hands the message to the mail sender. A sending failure (MailException: server unreachable,
     * refused recipient, authentication) is logged and not rethrown, so that a notification that
     * cannot be delivered does not fail the user's action, as BaseAction.sendNotification expects.
     *
     * @param msg the message to send
     */
    public void send(SimpleMailMessage msg) {
        try {
            mailSender.send(msg);
        } catch (MailException ex) {
            log.error("Could not send mail to " + java.util.Arrays.toString(msg.getTo()) + ": " + ex.getMessage());
        }
    }
}
