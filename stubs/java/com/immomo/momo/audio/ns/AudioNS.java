// Stand-in for immomo's AudioNS (com.immomo.momo.audio.ns.AudioNS: native noise suppression, not served).
// Without the native denoiser the audio passes through unchanged, in the same whole 10 ms frames the real one
// consumes: process copies as many whole frames as fit into the output and returns how many bytes it took.
package com.immomo.momo.audio.ns;

public class AudioNS {
    private int frameBytes;

    /** sampleRate in Hz, bitsPerSample, noise suppression level (ignored here), channel count. */
    public void init(int sampleRate, int bitsPerSample, int level, int channels) {
        frameBytes = Math.max(1, sampleRate / 100) * Math.max(1, bitsPerSample / 8) * Math.max(1, channels);
    }

    public int process(int length, byte[] input, byte[] output) {
        if (frameBytes <= 0 || input == null || output == null) {
            return 0;
        }
        int usable = Math.min(Math.min(length, input.length), output.length);
        int bytes = (usable / frameBytes) * frameBytes;
        System.arraycopy(input, 0, output, 0, bytes);
        return bytes;
    }

    public void release() {
        frameBytes = 0;
    }
}
