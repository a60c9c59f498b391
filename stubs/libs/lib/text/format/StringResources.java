// Stand-in for StringResources (package lib.text.format, an odd helper library not served by any
// registry; the project also named it base.text.format / base.util.text / lib.common.util): the string
// helpers its callers use, each as the caller uses it.
package lib.text.format;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;

import java.util.Date;

public class StringResources {

    // UrlHelper.formatString: fills the %s places of a URL template.
    public static String format(Context context, String format, Object[] args) {
        return String.format(format, args);
    }

    // DateTimeUtils.formatDate: date and time in the device's locale, for chat and message rows.
    public static String formatDate(Context context, Date date) {
        return DateUtils.formatDateTime(context, date.getTime(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * DisplayUtils.getStringWidth: the caller passes a local picture path and uses the result as the
     * picture's width / height ratio (above 1 = landscape). 1 when the file cannot be read as a picture.
     */
    public static float measureText(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return 1f;
        }
        return (float) options.outWidth / options.outHeight;
    }

    /**
     * SpanUtils: turns post / comment text into the plain text whose "@name" mentions it then finds:
     * null becomes "", and the [AT] / [/AT] markers around mentions are dropped.
     */
    public static String convert(Context context, String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("\\[AT\\]|\\[/AT\\]", "");
    }
}
