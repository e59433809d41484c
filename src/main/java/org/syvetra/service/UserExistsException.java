package org.syvetra.service;

/**
 * Thrown when a user would be saved with a username or e-mail address that another user has.
 */
public class UserExistsException extends Exception {

    private static final long serialVersionUID = 4050482305178810162L;

    /**
     * @param message the text shown to the user (ProfileAction displays getMessage())
     */
    public UserExistsException(String message) {
        super(message);
    }
}
