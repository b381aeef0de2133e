/*
 * Signature types, each mapped to an integer code from 1 to 4 via getType.
 */
package com.sytavio.sig;

public enum SigType {
    SINGLE_FILE(1),
    PROGRESSIVE(2),
    STREAMING(3),
    ROLLING_WINDOW(4);

    private final int type;

    SigType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

}
