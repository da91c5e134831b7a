/*
 * Turns bytes into text with a charset given by name.
 */
package ext.util.text.charset;

import java.io.UnsupportedEncodingException;

public class StringDecoder {
    public String decode(byte[] data, String charset) throws UnsupportedEncodingException {
        return new String(data, charset);
    }
}
