// Stand-in for b.d.a.a.a.i, a fully obfuscated class of an unknown library (not served by any
// registry): a StringUtils-style helper. Its callers check form input and message text with b(String)
// before use (one trims first), so b is "null or empty".
package b.d.a.a.a;

public class i {

    public static boolean b(String text) {
        return text == null || text.length() == 0;
    }
}
