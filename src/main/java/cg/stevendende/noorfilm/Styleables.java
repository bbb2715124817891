package cg.stevendende.noorfilm;

/**
 * The styleables the app's custom views read, by the names they use.
 */
public final class Styleables {

    public static final class ExpandableTextViewStyle {
        // index 0: maxCollapsedLines, the line count of the collapsed text
        public static final int[] ExpandableTextViewAttr = R.styleable.ExpandableTextViewStyle;
    }
}
