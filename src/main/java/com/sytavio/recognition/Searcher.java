package com.sytavio.recognition;

import java.io.Closeable;

/**
 *
 *  Usage
 *      1. Construct using the DB signatures
 *      2. Search. This can be done in a loop with different query signatures
 *      3. When done, close freeing all memory
 *
 */
public class Searcher implements Closeable {
    /**
     * The result object
     * Contains ID and time of identified track
     */

    public static class Result {
        public long id;
        public float offset_seconds;
        public float tskew;
        public float fskew;

        public Result(long id, float offset_seconds, float tSkew, float fskew) {
            this.id = id;
            this.offset_seconds = offset_seconds;
            this.tskew = tSkew;
            this.fskew = fskew;
        }
    }

    /**
     * The 3 different available densities for search.
     */

    public enum Density {
        High,
        Low,
        SuperLow
    }

    private long opaque;

    private static boolean loaded = false;
    public static final String[] libToLoad =
            new String[] {
              "c++_shared",
              "sigx",
            };

    static {


        try {
            for (String lib: libToLoad)
                System.loadLibrary(lib);
            loaded = true;
        } catch (Throwable e) {
            loaded = false;
        }
    }

    public static boolean isLoaded() {

        return loaded;
    }

    public Searcher(byte[][] signatures, Density density) {
        construct(signatures, density.ordinal());
    }

    private native void construct(byte[][] signatures, int densityOrdinal) throws InvalidSignatureException;

    @Override
    public void close() {
        deconstruct();
    }

    private native void deconstruct();

    public native Result search(byte[] signatures) throws InvalidSignatureException;

}
