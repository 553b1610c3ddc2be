/*
 * Appends one InputFilter after any filters the EditText already has. For every edit it walks the
 * inserted text by code point, drops emoji and, while the flag is set, CJK characters, and returns
 * what is left. The flag is read when each edit is filtered, so setFilteringChinese only affects
 * input that comes after it. One toast is shown per edit that contained at least one emoji.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.common.ToastUtil;

/**
 * An EditText that refuses emoji (and, after setFilteringChinese(true), Chinese characters):
 * such characters are dropped from what is typed or pasted, with a toast for emoji.
 */
public class ContainsEmojiEditText extends EditText {

    private boolean mFilteringChinese;

    public ContainsEmojiEditText(Context context) {
        this(context, null);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The new filter is appended to the existing ones instead of replacing them, so filters
        // already set from attributes, such as a length limit, stay in effect.
        InputFilter[] old = getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Under the InputFilter contract, a null result accepts the source range
                // unchanged.
                return filterText(source, start, end);
            }
        };
        setFilters(filters);
    }

    public void setFilteringChinese(boolean filteringChinese) {
        mFilteringChinese = filteringChinese;
    }

    /** Null when nothing is dropped, else the kept characters. */
    private CharSequence filterText(CharSequence source, int start, int end) {
        // kept stays null until the first drop, so input that is kept whole allocates nothing and
        // returns null. At the first drop it is seeded with everything before i. For "a", emoji,
        // "b", the drop at index 1 seeds "a", then "b" is appended, giving "ab".
        StringBuilder kept = null;
        boolean emoji = false;
        int i = start;
        while (i < end) {
            // codePointAt joins a surrogate pair into one code point, so an emoji outside the BMP
            // is judged as a whole and count becomes 2.
            int codePoint = Character.codePointAt(source, i);
            int count = Character.charCount(codePoint);
            boolean drop;
            if (isEmoji(codePoint)) {
                drop = true;
                emoji = true;
            } else {
                drop = mFilteringChinese && isChinese(codePoint);
            }
            if (drop) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                // Math.min stops a surrogate pair that straddles end from copying past the range
                // being filtered.
                kept.append(source, i, Math.min(i + count, end));
            }
            i += count;
        }
        if (emoji) {
            ToastUtil.showToast(getContext(), getContext().getString(R.string.views_emoji_not_supported));
        }
        return kept;
    }

    static boolean isEmoji(int codePoint) {
        // Joining and modifying code points are dropped along with the symbol ranges: the
        // zero-width joiner 0x200D, the keycap mark 0x20E3, the variation selectors and the tag
        // range 0xE0020 to 0xE007F. Without this they would be left behind when the emoji around
        // them are removed.
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // emoticons, symbols, flags
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)  // misc symbols, dingbats
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)  // arrows, stars
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)  // variation selectors
                || codePoint == 0x200D || codePoint == 0x20E3
                || (codePoint >= 0xE0020 && codePoint <= 0xE007F);
    }

    static boolean isChinese(int codePoint) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
        // Besides ideographs, this also counts CJK punctuation and the whole halfwidth/fullwidth
        // block, so fullwidth digits and Latin letters are dropped as well while the flag is on.
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
