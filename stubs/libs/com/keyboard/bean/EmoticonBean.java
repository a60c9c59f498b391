// Stand-in for the emoticons keyboard library (com.keyboard.*, not served by any registry):
// com.keyboard.bean.EmoticonBean is its emoticon bean: one emoticon of a set.
package com.keyboard.bean;

public class EmoticonBean {

    public final long eventType;
    /** Where the picture is, e.g. "drawable://emoji_1" (see ImageBase.Scheme). */
    public final String iconUri;
    /** The text that the emoticon puts into the input, e.g. "(微笑)". */
    public final String content;

    public EmoticonBean(long eventType, String iconUri, String content) {
        this.eventType = eventType;
        this.iconUri = iconUri;
        this.content = content;
    }
}
