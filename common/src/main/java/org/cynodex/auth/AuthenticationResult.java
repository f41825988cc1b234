package org.cynodex.auth;

/**
 * The outcome of an authentication attempt, handed to the caller's listener as the event source.
 */
public class AuthenticationResult {

    /**
     * OFFLINE covers network failures and every unmapped HTTP status. Only SUCCESS and OFFLINE
     * results may carry a user.
     */
    public enum Status {
        SUCCESS, NOT_FOUND, INVALID_PASSWORD, CONFLICT, OFFLINE
    }

    private Status status;
    private AuthenticatedUser user;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public AuthenticatedUser getUser() {
        return user;
    }

    public void setUser(AuthenticatedUser user) {
        this.user = user;
    }
}
