/*
 * Indents the first lineCount lines of a paragraph by firstLineIndent pixels and leaves the rest
 * flush, drawing nothing in the margin.
 */
package cg.stevendende.noorfilm.ui.customviews;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

public class IndentLeadingMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {

    private int lineCount; // Number of first lines to indent
    private int firstLineIndent; // Indent of first lines

    public IndentLeadingMarginSpan(int lineCount, int firstLineIndent) {
        this.firstLineIndent = firstLineIndent;
        this.lineCount = lineCount;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The framework passes first as true for lines within getLeadingMarginLineCount of the
        // paragraph start; a count of 2 indents lines one and two only.
        return first ? firstLineIndent : 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
    }

    @Override
    public int getLeadingMarginLineCount() {
        return lineCount;
    }

}
