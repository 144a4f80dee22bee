/*
 * Stand-in for com.albroco.barebonesdigest.ChallengeParseException (bare-bones-digest), which no
 * registry here serves: a WWW-Authenticate header that does not follow the challenge syntax of
 * RFC 7235.
 */
package com.albroco.barebonesdigest;

public class ChallengeParseException extends Exception {
    public ChallengeParseException(String message) {
        super(message);
    }
}
