/*
 * Builds colored count sentences by appending plain text and numbers to a SpannableStringBuilder,
 * with append() coloring only the range of each number.
 */
package ch.daldanix.com.tool;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import ch.daldanix.com.R;

/**
 * 答题人数的文字样式, 数字用颜色标出
 */
public class TextStyleTool {

    /**
     * 例: "共 12 人答过，正确率 75%"
     */
    public static CharSequence getTopStyle(Context context, String total, String ratio) {
        SpannableStringBuilder text = new SpannableStringBuilder("共 ");
        append(context, text, total, R.color.theme_bg);
        text.append(" 人答过，正确率 ");
        append(context, text, ratio, R.color.theme_bg);
        return text;
    }

    /**
     * 例: "答对 9 人，答错 3 人"
     */
    public static CharSequence getBottomStyle(Context context, String rtotal, String wtotal) {
        SpannableStringBuilder text = new SpannableStringBuilder("答对 ");
        append(context, text, rtotal, R.color.right_green);
        text.append(" 人，答错 ");
        append(context, text, wtotal, R.color.wrong_red);
        // SpannableStringBuilder.append returns the same builder, so the finished text is returned
        // here.
        return text.append(" 人");
    }

    /**
     * The span runs from the length before appending to the length after, e.g. "12" after "共 "
     * covers indexes 2 to 4; EXCLUSIVE_EXCLUSIVE keeps text appended later uncolored.
     */
    private static void append(Context context, SpannableStringBuilder text, String number, int colorId) {
        int start = text.length();
        text.append(number);
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
