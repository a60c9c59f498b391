/*
 * Turns bracketed emoji names such as (微笑) in text into inline images, and sets up the emoji data
 * for the keyboard library. emojiEntries is the one table behind both paths. toEmojiItems turns it
 * into EmoticonBean rows, which initEmojiDatabase writes through DBHelper. buildEmojiMap turns it
 * into a name-to-drawable map, which the addEmojiSpans methods build on first use and share
 * through a static field. The two build*Panel methods read the stored sets back from DBHelper and
 * hand them to an EmoticonsKeyboardBuilder.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import com.welvivik.cigar.model.AppBean;
import com.keyboard.db.DBHelper;
import com.keyboard.utils.imageloader.ImageBase;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiHelper {

    /**
     * Maps a trimmed name like (微笑) to a drawable name like emoji_1. It starts empty, is filled by
     * buildEmojiMap on the first call to any addEmojiSpans method, and is then reused by all later
     * calls.
     */
    private static HashMap<String, String> emojiNameToResource = new HashMap<String, String>();

    /**
     * Each entry is an image file name and the emoji text, joined by a single comma. Entries that
     * do not split into exactly two parts are skipped by both toEmojiItems and buildEmojiMap, and
     * the part before the dot must match a drawable resource name for a span to appear.
     */
    public static String[] emojiEntries = { "emoji_1.png,(微笑)", "emoji_2.png,(撇嘴)",
            "emoji_3.png,(色)", "emoji_4.png,(发呆)", "emoji_5.png,(得意)",
            "emoji_6.png,(流泪)", "emoji_7.png,(害羞)", "emoji_8.png,(闭嘴)",
            "emoji_9.png,(睡)", "emoji_10.png,(大哭)", "emoji_11.png,(尴尬)",
            "emoji_12.png,(发怒)", "emoji_13.png,(调皮)", "emoji_14.png,(呲牙)",
            "emoji_15.png,(惊讶)", "emoji_16.png,(难过)", "emoji_17.png,(酷)",
            "emoji_18.png,(冷汗)", "emoji_19.png,(抓狂)", "emoji_20.png,(吐)",
            "emoji_21.png,(偷笑)", "emoji_22.png,(可爱)", "emoji_23.png,(白眼)",
            "emoji_24.png,(傲慢)", "emoji_25.png,(饥饿)", "emoji_26.png,(困)",
            "emoji_27.png,(惊恐)", "emoji_28.png,(流汗)", "emoji_29.png,(憨笑)",
            "emoji_30.png,(大兵)", "emoji_31.png,(奋斗)", "emoji_32.png,(咒骂)",
            "emoji_33.png,(疑问)", "emoji_34.png,(嘘...)", "emoji_35.png,(晕)",
            "emoji_36.png,(折磨)", "emoji_37.png,(哀)", "emoji_38.png,(骷髅)",
            "emoji_39.png,(敲打)", "emoji_40.png,(再见)", "emoji_41.png,(擦汗)",
            "emoji_42.png,(抠鼻)", "emoji_43.png,(鼓掌)", "emoji_44.png,(糗大了)",
            "emoji_45.png,(坏笑)", "emoji_46.png,(左哼哼)", "emoji_47.png,(右哼哼)",
            "emoji_48.png,(哈欠)", "emoji_49.png,(鄙视)", "emoji_50.png,(委屈)",
            "emoji_51.png,(快哭了)", "emoji_52.png,(阴险)", "emoji_53.png,(亲亲)",
            "emoji_54.png,(吓)", "emoji_55.png,(可怜)", "emoji_56.png,(菜刀)",
            "emoji_57.png,(西瓜)", "emoji_58.png,(啤酒)", "emoji_59.png,(篮球)",
            "emoji_60.png,(乒乓)", "emoji_61.png,(咖啡)", "emoji_62.png,(饭)",
            "emoji_63.png,(猪头)", "emoji_64.png,(玫瑰)", "emoji_65.png,(凋谢)",
            "emoji_66.png,(示爱)", "emoji_67.png,(爱心)", "emoji_68.png,(心碎)",
            "emoji_69.png,(蛋糕)", "emoji_70.png,(闪电)", "emoji_71.png,(炸弹)",
            "emoji_72.png,(刀)", "emoji_73.png,(足球)", "emoji_74.png,(瓢虫)",
            "emoji_75.png,(便便)", "emoji_76.png,(月亮)", "emoji_77.png,(太阳)",
            "emoji_78.png,(礼物)", "emoji_79.png,(拥抱)", "emoji_80.png,(强)",
            "emoji_81.png,(弱)", "emoji_82.png,(握手)", "emoji_83.png,(胜利)",
            "emoji_84.png,(抱拳)", "emoji_85.png,(勾引)", "emoji_86.png,(拳头)",
            "emoji_87.png,(差劲)", "emoji_88.png,(爱你)", "emoji_89.png,(NO)",
            "emoji_90.png,(OK)", "emoji_91.png,(爱情)", "emoji_92.png,(飞吻)",
            "emoji_93.png,(跳跳)", "emoji_94.png,(发抖)", "emoji_95.png,(怄火)",
            "emoji_96.png,(转圈)", "emoji_97.png,(磕头)", "emoji_98.png,(回头)",
            "emoji_99.png,(跳绳)", "emoji_100.png,(挥手)" };

    // 输入框里的表情布局
    public static com.keyboard.utils.EmoticonsKeyboardBuilder buildFuncPanel(Context activity) {
        // Reads every stored emoticon set. The sets are already held in the list when cleanup
        // runs, and only that list reaches the builder.
        DBHelper helper = new DBHelper(activity);
        ArrayList<com.keyboard.bean.EmoticonSetBean> infos = helper.queryAllEmoticonSet();

        helper.cleanup();
        ArrayList<AppBean> appBeanList = new ArrayList<AppBean>();
        String[] app = activity.getResources().getStringArray(R.array.apps_func);
        String[] app_icon = activity.getResources().getStringArray(
                R.array.apps_func_icon);
        for (int i = 0; i < app.length; i++) {
            AppBean appBean = new AppBean();
            appBean.setId(i);
            appBean.setIcon(app_icon[i]);
            appBean.setFuncName(app[i]);
            appBeanList.add(appBean);
        }
        return new com.keyboard.utils.EmoticonsKeyboardBuilder.Builder()
                .setEmoticonSetBeanList(infos).build();
    }

    // 输入框里的表情布局（只含表情）
    public static com.keyboard.utils.EmoticonsKeyboardBuilder buildEmojiPanel(Context activity) {
        DBHelper helper = new DBHelper(activity);
        // Same steps as buildFuncPanel except for the query: only the sets DBHelper returns for
        // these two names reach the builder.
        ArrayList<com.keyboard.bean.EmoticonSetBean> infos = helper.queryEmoticonSet("emoji", "xhs");
        helper.cleanup();
        ArrayList<AppBean> appBeanList = new ArrayList<AppBean>();
        String[] app = activity.getResources().getStringArray(R.array.apps_func);
        String[] app_icon = activity.getResources().getStringArray(
                R.array.apps_func_icon);
        for (int i = 0; i < app.length; i++) {
            AppBean appBean = new AppBean();
            appBean.setId(i);
            appBean.setIcon(app_icon[i]);
            appBean.setFuncName(app[i]);
            appBeanList.add(appBean);
        }
        return new com.keyboard.utils.EmoticonsKeyboardBuilder.Builder()
                .setEmoticonSetBeanList(infos).build();
    }

    /**
     * Does nothing when com.keyboard.utils.Utils.isInitDb returns true. Otherwise the insert runs on a new
     * thread, so this method returns before the data is written.
     */
    public static void initEmojiDatabase(final Context context) {
        // The flag is written at the end of the worker thread, after insertEmoticonSet and
        // cleanup, so if the thread fails before that line a later call inserts the set again.
        if (!com.keyboard.utils.Utils.isInitDb(context)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DBHelper helper = new DBHelper(context);
                    // With the drawable scheme each uri names a drawable without its extension, so
                    // emoji_1.png becomes the uri for emoji_1.
                    ArrayList<com.keyboard.bean.EmoticonBean> emojiItems = toEmojiItems(
                            emojiEntries, 0L, ImageBase.Scheme.DRAWABLE);
                    com.keyboard.bean.EmoticonSetBean info = new com.keyboard.bean.EmoticonSetBean("emoji", 3, 7);
                    info.setIconUri("drawable://icon_emoji");
                    info.setItemPadding(20);
                    info.setVerticalSpacing(10);
                    info.setShowDelBtn(true);
                    info.setEmoticonList(emojiItems);
                    helper.insertEmoticonSet(info);

                    helper.cleanup();
                    com.keyboard.utils.Utils.setIsInitDb(context, true);
                }
            }).start();
        }
    }

    /**
     * Returns null rather than a partial list if anything throws during the conversion. Blank
     * entries are skipped, and every item gets infoId as given. For the drawable scheme only the
     * text after the last dot is dropped: emoji_1.png,(微笑) yields uri toUri("emoji_1") with text
     * (微笑), while other schemes keep emoji_1.png.
     */
    public static ArrayList<com.keyboard.bean.EmoticonBean> toEmojiItems(
            String[] emojiArray, long infoId, ImageBase.Scheme scheme) {
        try {
            ArrayList<com.keyboard.bean.EmoticonBean> items = new ArrayList<com.keyboard.bean.EmoticonBean>();
            for (int i = 0; i < emojiArray.length; i++) {
                if (!TextUtils.isEmpty(emojiArray[i])) {
                    // Only the whole entry is trimmed, so spaces around the comma stay in the file
                    // name or the text.
                    String[] emoji = emojiArray[i].trim().toString()
                            .split(",");
                    if (emoji == null || emoji.length != 2) {
                        continue;
                    }
                    String resouceId = emoji[0];
                    String uri;
                    if (scheme == ImageBase.Scheme.DRAWABLE) {
                        if (resouceId.contains(".")) {
                            String temp = resouceId
                                    .substring(0, resouceId.lastIndexOf("."));
                            uri = scheme.toUri(temp);

                        } else {
                            uri = scheme.toUri(resouceId);

                        }
                    } else {
                        uri = scheme.toUri(resouceId);

                    }
                    String text = emoji[1];
                    items.add(new com.keyboard.bean.EmoticonBean(infoId, uri, text));

                }
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds spans to the given string in place and returns that same object. Exceptions are only
     * printed, so spans set before a failure stay and the rest of the text stays plain. s is the
     * width and height in pixels of each image.
     */
    public static SpannableString addEmojiSpans(
            Context context, SpannableString str, int s) {

        if (emojiNameToResource == null || emojiNameToResource.size() == 0)
            emojiNameToResource = buildEmojiMap();

        // Any parenthesized run without an inner ')' is a candidate; names not in the map are
        // skipped later, so (hello) stays as plain text.
        Pattern emojiPattern = Pattern.compile("\\([^\\)]+\\)", Pattern.CASE_INSENSITIVE);

        try {
            replaceEmojiSpans(context, str, emojiPattern, 0, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Same as addEmojiSpans, but wraps sourceString in a new SpannableString first.
     */
    public static SpannableString addEmojiSpansToString(
            Context context, String sourceString, int s) {

        if (emojiNameToResource == null || emojiNameToResource.size() == 0)
            emojiNameToResource = buildEmojiMap();

        SpannableString str = new SpannableString(sourceString);
        Pattern emojiPattern = Pattern.compile("\\([^\\)]+\\)", Pattern.CASE_INSENSITIVE);

        try {
            replaceEmojiSpans(context, str, emojiPattern, 0, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Uses str when given and then ignores sourceString; only a null str is replaced by a new
     * SpannableString of sourceString.
     */
    public static SpannableString addEmojiSpansTo(
            Context context, String sourceString, SpannableString str, int s) {

        if (emojiNameToResource == null || emojiNameToResource.size() == 0)
            emojiNameToResource = buildEmojiMap();

        if (str == null) {
            str = new SpannableString(sourceString);
        }
        Pattern emojiPattern = Pattern.compile("\\([^\\)]+\\)", Pattern.CASE_INSENSITIVE);

        try {
            replaceEmojiSpans(context, str, emojiPattern, 0, s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Handles at most one match per call. It skips matches that start before start, whose name is
     * not in the map, or that have no drawable, spans the first usable one, then recurses from its
     * end and stops. Each recursion builds a fresh matcher over the whole string: for hi(微笑)(酷)
     * the first call spans 2..6, and the nested call skips the match at 2 and spans (酷) at 6..9.
     * Recursion depth grows with the number of emoji spanned.
     */
    private static void replaceEmojiSpans(Context context, SpannableString str,
                                          Pattern emojiPattern, int start, int s) throws Exception {
        Matcher mm = emojiPattern.matcher(str);

        while (mm.find()) {
            String emojiName = mm.group();

            if (mm.start() < start)
                continue;

            String emojiFilename = emojiNameToResource.get(emojiName.trim());
            if (TextUtils.isEmpty(emojiFilename)) {
                continue;
            }

            // The drawable is looked up by name at run time, so a map value with no matching
            // resource gives 0 and that match stays as text.
            int resId = context.getResources().getIdentifier(emojiFilename, "drawable", context.getPackageName());
            if (resId == 0)
                continue;

            BitmapFactory.decodeResource(context.getResources(), resId);
            Drawable mDrawable = context.getResources().getDrawable(resId);
            // Scales every image to an s by s square, whatever its own size.
            mDrawable.setBounds(0, 0, s, s);

            com.keyboard.view.VerticalImageSpan span = new com.keyboard.view.VerticalImageSpan(mDrawable);
            int end = mm.start() + emojiName.length();
            str.setSpan(span, mm.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // 余下的文本递归处理
            if (end < str.length()) {
                replaceEmojiSpans(context, str, emojiPattern, end, s);
            }
            // Stops this call from also handling the later matches the recursive call already
            // covered; without it those matches would get a second span.
            break;
        }
    }

    /**
     * Keys are the trimmed text after the comma and values are the file name cut at the first dot,
     * e.g. emoji_89.png,(NO) gives (NO) mapped to emoji_89. A later duplicate key would replace an
     * earlier one.
     */
    private static HashMap<String, String> buildEmojiMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0, length = emojiEntries.length; i < length; i++) {
            if (!TextUtils.isEmpty(emojiEntries[i])) {
                String emoji[] = emojiEntries[i].trim().toString().split(",");

                if (emoji != null && emoji.length == 2) {
                    String emojiFilename = emoji[0];
                    map.put(emoji[1].trim(), emojiFilename.substring(0, emojiFilename.indexOf(".")));
                }
            }
        }
        return map;
    }

}
