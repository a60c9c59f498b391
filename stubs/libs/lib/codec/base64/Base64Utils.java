// Stand-in for Base64Utils (package lib.codec.base64, an odd helper library not served by any registry;
// the project also named it lib.codec.util / lib.common.util): Base64 of bytes as one line (no line
// breaks, as it goes into request parameters) and back.
package lib.codec.base64;

import android.util.Base64;

public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
