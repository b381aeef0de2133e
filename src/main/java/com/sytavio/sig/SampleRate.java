/*
 * Four supported sample rates, each tied to its frequency in hertz, with a lookup from a raw
 * integer.
 */
package com.sytavio.sig;

public enum SampleRate {
    R48000(48000),
    R44100(44100),
    R32000(32000),
    R16000(16000);

    private final int hz;

    SampleRate(int hz) {
        this.hz = hz;
    }

    public int getHz() {
        return hz;
    }

    public static SampleRate fromInt(int hz)
    {
        switch (hz)
        {
            case 48000:
                return R48000;
            case 44100:
                return R44100;
            case 32000:
                return R32000;
            case 16000:
                return R16000;
            // Only exact matches resolve; any other value, such as 22050, throws rather than
            // rounding.
            default:
                throw new IllegalArgumentException("Sample rate was not a valid value :" + hz);
        }
    }
}
