/*
 * Builds SpannableStrings for comment and post text. Text is passed through
 * StringResources.convert, then EmojiHelper.addEmojiSpansToString at a size from
 * NetworkUtils.toPixelSize, and then given names are marked with coloured, non-underlined
 * ClickableSpans and sometimes images. Every span-adding path ends in applySpansWithImage, which
 * spans each literal occurrence of each tag in the plain text. The wrappers differ only in colour,
 * click action and image. Also holds price and number formatters and a helper that removes
 * comments with repeated ids.
 */
package com.welvivik.cigar.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import lib.text.format.StringResources;

import com.welvivik.cigar.model.Comment;
import com.yzl.ciger.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {

    public static SpannableString buildMentionText(final Context context, String text, boolean isOwner, float size) {

        String content = StringResources.convert(context, text);
        final List<String> tags = extractMentions(content);
        text = content.replaceAll("@", "");
        SpannableString spannableString = EmojiHelper.addEmojiSpansToString(context, text, NetworkUtils.toPixelSize(context, size));
        return applyMentionClickSpans(context, text, spannableString, tags);
    }

    public static final List<String> extractMentions(String text){
        List<String> tags  = new ArrayList<String>();
        // A mention is "@" followed by one or more characters other than a space, an ASCII colon
        // or a full-width colon, so "@Tom: hi @Ann" gives ["Tom", "Ann"].
        String regex  = "@[^ :：]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()){
            tags.add(matcher.group().replace("@", ""));
        }
        return tags;
    }

    public static SpannableString applyMentionSpans(Context context, String text, SpannableString spannableString, List<String> tags) {
        return applyColoredSpans(context, text, spannableString, tags, R.color.color_e90000, null);
    }

    /**
     * Tags are coloured txt_light and open member posts when tapped. Then every literal ":楼主:"
     * marker has the ic_owner drawable drawn over it, with a click that does nothing.
     */
    public static SpannableString applyOwnerMentionSpans(final Context context, String text, SpannableString spannableString, List<String> tags) {
        spannableString = applyColoredSpans(context, text, spannableString, tags, R.color.txt_light, new OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                ActivityNavigator.openMemberPosts(context, 0, tag);
            }
        });
        List<String> owners = new ArrayList<String>();
        owners.add(":楼主:");
        return applySpansWithImage(context, text, spannableString, owners, R.color.txt_light, null, R.drawable.ic_owner);

    }

    public static SpannableString applyMentionClickSpans(final Context context, String text, SpannableString spannableString, List<String> tags) {
        return applyColoredSpans(context, text, spannableString, tags, R.color.color_999999, new OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                ActivityNavigator.openMemberPosts(context, 0, tag);
            }
        });
    }

    /**
     * A null or empty mention leaves the tag list empty, so only the emoji step applies. A given
     * mention is coloured color_e90000 and does nothing when tapped, because the listener is null.
     */
    public static SpannableString buildSingleMentionText(Context context, String text, String mention, float size) {
        String content = StringResources.convert(context, text);
        List<String> tags = new ArrayList<String>();
        if(mention != null) {
            if (!StringUtils.isEmpty(mention)) {
                tags.add(mention);
            }
        }
        SpannableString spannableString = EmojiHelper.addEmojiSpansToString(context, content, NetworkUtils.toPixelSize(context, size));
        return applyMentionSpans(context, content, spannableString, tags);
    }

    /**
     * The caller's tags list is spanned as owner mentions, then cleared and refilled with the
     * mention, so the caller sees the list changed after return.
     */
    public static SpannableString buildMentionTextWithTag(final Context context, String text, List<String> tags, boolean isMyPost, String mention, float size, TextView textView) {
        String content = StringResources.convert(context, text);
        SpannableString spannableString = EmojiHelper.addEmojiSpansToString(context, content, NetworkUtils.toPixelSize(context, size));
        spannableString = applyOwnerMentionSpans(context, content, spannableString, tags);
        tags.clear();
        if(mention != null) {
            if (!StringUtils.isEmpty(mention)) {
                tags.add(mention);
            }
        }
        spannableString = applyMentionSpansWithView(context, content, spannableString, tags, textView);
        return spannableString;
    }

    /**
     * Tapping does no navigation; it only sets the view's highlight colour to transparent so the
     * tap leaves no tinted background.
     */
    public static SpannableString applyMentionSpansWithView(final Context context, String text, SpannableString spannableString, List<String> tags, final TextView view) {
        return applyColoredSpans(context, text, spannableString, tags, R.color.txt_light, new OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                view.setHighlightColor(context.getResources().getColor(
                        android.R.color.transparent));
            }
        });
    }

    public static SpannableString applyColoredSpans(final Context context, String text, SpannableString spannableString, final List<String> tags, final int color, final OnTagClickListener listener) {
        return applySpansWithImage(context, text, spannableString, tags, color, listener, 0);
    }

    /**
     * Match offsets are taken from text and applied to spannableString, so both must hold the same
     * characters; a null spannableString is built from text. A res of 0 means no image.
     */
    public static SpannableString applySpansWithImage(final Context context, String text, SpannableString spannableString, final List<String> tags, final int color, final OnTagClickListener listener, int res) {
        if(spannableString == null) {
            spannableString = new SpannableString(text);
        }
        if (tags.size() > 0) {

            for (final String tag : tags) {
                // An exception on one tag, such as an offset past the spannable's end, abandons
                // that tag's remaining matches, and the loop carries on with the next tag.
                try {
                    // Pattern.quote makes the tag match literally, so "a.b" matches only "a.b" and
                    // not "axb".
                    Pattern pattern = Pattern.compile(Pattern.quote(tag));
                    Matcher matcher = pattern.matcher(text);
                    while (matcher.find()) {
                        spannableString.setSpan(
                                new ClickableSpan() {

                                    @Override
                                    public void onClick(View view) {
                                        if(listener != null) {
                                            listener.onTagClick(tag);
                                        }
                                    }

                                    @Override
                                    public void updateDrawState(
                                            TextPaint textPaint) {
                                        textPaint.setColor(context
                                                .getResources().getColor(
                                                        color));
                                        textPaint.setUnderlineText(false);
                                    }
                                }, matcher.start(), matcher.end(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The ImageSpan covers the same range as the click span, so the drawable
                        // is shown in place of those characters at its intrinsic size, aligned to
                        // the baseline.
                        if (res != 0) {
                            Drawable d = context.getResources().getDrawable(
                                    res);
                            d.setBounds(0, 0, d
                                    .getIntrinsicWidth(), d
                                    .getIntrinsicHeight());
                            ImageSpan span = new ImageSpan(d,
                                    ImageSpan.ALIGN_BASELINE);
                            spannableString.setSpan(span, matcher.start(),
                                    matcher.end(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return spannableString;
    }

    private static final String AT_TAG_PATTERN = "(\\[AT\\]|\\[/AT\\])";

    // Drops the fraction when the value has no first decimal digit.
    public static String formatFloat(float price) {
        // 12.0 gives "12" and 12.5 gives "12.5". Zero, negatives and NaN all fail the > 0 test and
        // give "0", so -3.5 also returns "0".
        if (price > 0) {
            if (price * 10 % 10 == 0) {
                return String.valueOf((int) price);
            } else {
                return String.valueOf(price);
            }
        }
        return "0";
    }

    public static String formatIntString(String str) {
        if(StringUtils.isEmpty(str)){
            return "0";
        }
        // The cast cuts toward zero: "12.9" gives "12" and "-1.5" gives "-1". Non-numeric text
        // throws NumberFormatException to the caller.
        return String.valueOf((int) Float.parseFloat(str));
    }

    public static String formatIntString(float value) {
        // Java's cast truncates, so 9.99f gives "9", NaN gives "0", and values beyond the int
        // range clamp to Integer.MAX_VALUE or MIN_VALUE.
        return String.valueOf((int) value);
    }

    // The same for a price sent as text; an empty one gives "0".
    public static String formatFloat(String price) {
        // Non-numeric text throws NumberFormatException from parseFloat.
        return StringUtils.isEmpty(price) ? "0" : formatFloat(Float.parseFloat(price));
    }

    /**
     * Receives the tag text that matched, not the position of the match.
     */
    public interface OnTagClickListener {
        void onTagClick(String tag);
    }

    // For each repeated id, removes the comment found at that id's first position.
    public static void removeDuplicateComments(ArrayList<Comment> conversations) {
        // ids grows in step with the loop, so a position in ids is the same position in
        // conversations. For ids [5, 7, 5], the third item queues conversations.get(0), leaving
        // the 7 and the later 5. removeAll drops every element equal to a queued one under
        // Comment's equals.
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ArrayList<Comment> conversationsNeedRemove = new ArrayList<Comment>();
        for (Comment msg : conversations) {
            if (ids.contains(msg.getId())) {
                conversationsNeedRemove
                        .add(conversations.get(ids.indexOf(msg.getId())));
            }
            ids.add(msg.getId());
        }
        conversations.removeAll(conversationsNeedRemove);
    }
}
