/*
 * Unchecked exception carrying only a message; Searcher's native calls declare it.
 */
package com.sytavio.recognition;

public class InvalidSignatureException extends RuntimeException {
    public InvalidSignatureException(String string) {
        super(string);
    }
}
