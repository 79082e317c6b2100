/*
 * Subclasses ByteArrayOutputStream to hand out its backing array directly.
 */
package com.welnotix.android.sdk.lib.stream;

import java.io.ByteArrayOutputStream;

public class OriginalByteArrayOutputStream extends ByteArrayOutputStream {
    public OriginalByteArrayOutputStream(int initCapacity) {
        super(initCapacity);
    }

    public OriginalByteArrayOutputStream() {
        super();
    }

    public byte[] getBuffer() {
        // Returns the live array, not a copy; only the first size() bytes hold written data.
        return this.buf;
    }
}
