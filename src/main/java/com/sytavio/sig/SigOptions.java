/*
 * Named signature option codes, each holding the integer getOptions returns; DEFAULT carries -1.
 */
package com.sytavio.sig;

public enum SigOptions {
    DEFAULT(-1),
    NORMAL(0),
    DB(3),
    QUERY_LEGACY(4),
    DB_LEGACY(5);

    private final int options;

    SigOptions(int options) {
        this.options = options;
    }

    public int getOptions() {
        return options;
    }

}
