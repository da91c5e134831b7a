/*
 * Drains an input stream into memory, 4096 bytes per read, and can decode the whole result at once
 * with a named charset.
 */
package ext.util.io.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
    /** Reads to the end of the stream; the stream is not closed. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static String readString(InputStream in, String charset) throws IOException {
        // Decoding only after the full read keeps a multi-byte character intact even when two
        // reads split it.
        return new String(readBytes(in), charset);
    }
}
