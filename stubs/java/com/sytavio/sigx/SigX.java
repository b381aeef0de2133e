/*
 * Stand-in for the SigX signature core, which the library calls but the project does not hold.
 * A small pure-Java fingerprinter with just the members the library calls; it needs no native
 * library, so isLoaded() is true and libToLoad is empty.
 *
 * How it fingerprints: 16-bit little-endian PCM is resampled to 8000 Hz by averaging, cut into
 * 512-sample Hann windows every 256 samples (a 32 ms hop), and each window's spectrum gives at
 * most one peak per octave band (bins 8-15, 16-31, 32-63, 64-127, 128-255) that is at least a
 * tenth of the window's loudest bin and above a silence floor. Each peak is paired with up to
 * FAN_OUT later peaks in other bins 1 to MAX_GAP frames away; a pair is the hash
 * (anchorBin << 14) | (targetBin << 6) | frameGap, kept with the anchor's frame.
 *
 * Byte format, big-endian:
 *   4 bytes  magic "SGX1"
 *   4 bytes  number of frames analysed
 *   4 bytes  number of hashes n
 *   n times  4 bytes hash, 4 bytes anchor frame
 * The native search stand-in (stubs/native/sigx.c) reads the same format.
 */
package com.sytavio.sigx;

import com.sytavio.sig.SampleRate;
import com.sytavio.sig.SigOptions;
import com.sytavio.sig.SigType;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class SigX {
    public static final String[] libToLoad = new String[0];

    private static final int TARGET_RATE = 8000;
    private static final int FRAME = 512;
    private static final int HOP = 256;
    private static final int[] BAND_EDGES = {8, 16, 32, 64, 128, 256};
    private static final double RELATIVE_FLOOR = 0.1;
    private static final double SILENCE_FLOOR = 1.0;
    private static final int MAX_GAP = 16;
    private static final int FAN_OUT = 8;
    private static final double[] WINDOW = new double[FRAME];

    static {
        for (int i = 0; i < FRAME; i++) {
            WINDOW[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FRAME - 1));
        }
    }

    private final int rate;
    private final double[] frame = new double[FRAME];
    private int filled;
    private long samplesIn;
    private long resampledIndex;
    private double sum;
    private int summed;
    private int frames;
    private int[] peakFrames = new int[256];
    private int[] peakBins = new int[256];
    private int peaks;

    public SigX(SigType type, SampleRate sampleRate, SigOptions options) {
        this.rate = sampleRate.getHz();
    }

    public static boolean isLoaded() {
        return true;
    }

    /** Takes the first {@code samples} 16-bit little-endian samples of {@code audio}. */
    public synchronized void flow(byte[] audio, int samples) {
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((audio[2 * i] & 0xff) | (audio[2 * i + 1] << 8));
            long target = samplesIn * TARGET_RATE / rate;
            if (target != resampledIndex && summed > 0) {
                push(sum / summed);
                sum = 0;
                summed = 0;
                resampledIndex = target;
            }
            sum += sample;
            summed++;
            samplesIn++;
        }
    }

    public synchronized float getSampleSeconds() {
        return samplesIn / (float) rate;
    }

    public synchronized byte[] getSignature() {
        ByteBuffer hashes = ByteBuffer.allocate(peaks * FAN_OUT * 8);
        int count = 0;
        for (int i = 0; i < peaks; i++) {
            int targets = 0;
            for (int j = i + 1; j < peaks && targets < FAN_OUT; j++) {
                int gap = peakFrames[j] - peakFrames[i];
                if (gap > MAX_GAP) break;
                if (gap == 0 || peakBins[j] == peakBins[i]) continue;
                hashes.putInt((peakBins[i] << 14) | (peakBins[j] << 6) | gap).putInt(peakFrames[i]);
                targets++;
                count++;
            }
        }
        ByteBuffer out = ByteBuffer.allocate(12 + count * 8);
        out.put(new byte[] {'S', 'G', 'X', '1'}).putInt(frames).putInt(count);
        out.put(hashes.array(), 0, count * 8);
        return out.array();
    }

    public synchronized void reset() {
        filled = 0;
        samplesIn = 0;
        resampledIndex = 0;
        sum = 0;
        summed = 0;
        frames = 0;
        peaks = 0;
    }

    public void close() {
        reset();
    }

    private void push(double sample) {
        frame[filled++] = sample;
        if (filled == FRAME) {
            analyse();
            System.arraycopy(frame, HOP, frame, 0, FRAME - HOP);
            filled = FRAME - HOP;
        }
    }

    private void analyse() {
        double[] re = new double[FRAME];
        double[] im = new double[FRAME];
        for (int i = 0; i < FRAME; i++) re[i] = frame[i] * WINDOW[i];
        fft(re, im);
        double[] magnitude = new double[FRAME / 2];
        double loudest = 0;
        for (int bin = 0; bin < FRAME / 2; bin++) {
            magnitude[bin] = Math.hypot(re[bin], im[bin]) / FRAME;
            loudest = Math.max(loudest, magnitude[bin]);
        }
        double floor = Math.max(SILENCE_FLOOR, loudest * RELATIVE_FLOOR);
        for (int band = 0; band + 1 < BAND_EDGES.length; band++) {
            int best = BAND_EDGES[band];
            for (int bin = best + 1; bin < BAND_EDGES[band + 1]; bin++) {
                if (magnitude[bin] > magnitude[best]) best = bin;
            }
            if (magnitude[best] >= floor) addPeak(frames, best);
        }
        frames++;
    }

    private void addPeak(int frameIndex, int bin) {
        if (peaks == peakFrames.length) {
            peakFrames = Arrays.copyOf(peakFrames, peaks * 2);
            peakBins = Arrays.copyOf(peakBins, peaks * 2);
        }
        peakFrames[peaks] = frameIndex;
        peakBins[peaks++] = bin;
    }

    /** In-place iterative radix-2 FFT; the length is a power of two. */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            for (int k = 0; k < len / 2; k++) {
                double cos = Math.cos(angle * k), sin = Math.sin(angle * k);
                for (int start = 0; start < n; start += len) {
                    int a = start + k, b = a + len / 2;
                    double tre = re[b] * cos - im[b] * sin;
                    double tim = re[b] * sin + im[b] * cos;
                    re[b] = re[a] - tre; im[b] = im[a] - tim;
                    re[a] += tre; im[a] += tim;
                }
            }
        }
    }
}
