/*
 * Shows text in a vertical layout with a tap-to-expand toggle that appears only when the text
 * needs more than maxLines lines. Both child views are looked up by id once inflation finishes, so
 * text and limits can be set only after that. Each setText raises pendingMeasure. The next visible
 * onMeasure then either hides the toggle and enlarges a one-to-three line text, or shows the
 * toggle and clamps the lines while collapsed. Toggle clicks flip expanded and route to
 * showCollapsed or showExpanded, which relabel the toggle, notify the listener and change the line
 * limit.
 */
package cg.stevendende.noorfilm.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.Styleables;

public class ExpandableTextLayout extends LinearLayout {

    private TextView showTextView;
    private TextView moreTextView;
    private String collapseText;
    private String expandText;
    private int textSize = 0;
    private int maxLines = 0;

    private boolean pendingMeasure = false;
    private boolean expanded = false;

    private OnExpandListener listener;

    public interface OnExpandListener {
        void onExpandChanged(boolean isExpanded);
    }

    public ExpandableTextLayout(Context context) {
        this(context, null);
    }

    public ExpandableTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ExpandableTextViewStyle.ExpandableTextViewAttr);

        // The first styled attribute sets the collapsed line limit, which is 3 when unset; recycle
        // returns the array to the framework pool.
        maxLines = typedArray.getInteger(0, 3);
        typedArray.recycle();

        expandText = context.getString(R.string.review_card_expand);
        collapseText = context.getString(R.string.review_card_collapse);

    }

    private void bindViews() {
        showTextView = (TextView) findViewById(R.id.expandable_id_show_textview);
        moreTextView = (TextView) findViewById(R.id.expandable_id_more_textview);
        // Base font size in pixels, captured before any enlargement; onMeasure resets the text to
        // this size and compares against it.
        textSize = (int) showTextView.getTextSize();

        moreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                if(!expanded) showCollapsed();
                else showExpanded();
            }
        });
    }

    public void showCollapsed(){
        moreTextView.setText(expandText);
        if (listener != null) {
            listener.onExpandChanged(expanded);
        }
        showTextView.setMaxLines(maxLines);
        // Re-assigns the current text so it is laid out again under the restored limit;
        // pendingMeasure stays false, so the fit check is not redone.
        showTextView.setText(showTextView.getText());
    }

    public void showExpanded(){
        // Does nothing unless the expanded flag is already true, so a caller cannot use it alone
        // to expand the text.
        if(expanded) {
            moreTextView.setText(collapseText);
            if (listener != null) {
                listener.onExpandChanged(expanded);
            }
            showTextView.setMaxLines(Integer.MAX_VALUE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A hidden layout skips the fit check but keeps pendingMeasure set, so the check runs once
        // the view is visible again.
        if (getVisibility() == GONE) {
            return;
        }
        if (pendingMeasure) {
            pendingMeasure = false;

            moreTextView.setVisibility(GONE);
            showTextView.setMaxLines(Integer.MAX_VALUE);
            // A new text is counted at the original size, which an earlier short text may have enlarged.
            if ((int) showTextView.getTextSize() != textSize) showTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (showTextView.getLineCount() <= maxLines) {
                // Short texts that fit without collapsing get a larger font
                if (showTextView.getLineCount() == 3 && (int) showTextView.getTextSize() == textSize) {
                    showTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + (textSize / 6));
                }

                else if (showTextView.getLineCount() == 2 && (int) showTextView.getTextSize() == textSize) {
                    showTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * 1.5F);
                }

                else if (showTextView.getLineCount() == 1 && (int) showTextView.getTextSize() == textSize) {
                    showTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 2 * textSize);
                }
                // Measured again, at the size just set.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }

            moreTextView.setVisibility(VISIBLE);
            // An expanded layout keeps unlimited lines across new text; only a collapsed one is
            // clamped.
            if (!expanded) showTextView.setMaxLines(maxLines);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setListener(OnExpandListener listener) {
        this.listener = listener;
    }

    public void setText(SpannableString spannableString) {
        // Set before the text so the very next measure pass runs the fit check.
        pendingMeasure = true;
        showTextView.setText(spannableString);
    }

    public void setText(String string) {
        pendingMeasure = true;
        showTextView.setText(string);
    }

    public void setTextMaxLines(int maxLines){
        // Applied at once, but toggle visibility is recomputed only after the next setText.
        this.maxLines = maxLines;
        showTextView.setMaxLines(maxLines);
    }

}
