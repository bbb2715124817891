/*
 * Provides the same expandable text layout without any font enlargement. New text is measured with
 * no line limit: a text within maxLines keeps the toggle hidden, and a longer one shows it and is
 * clamped while collapsed. Child views come from ids bound after inflation. The expanded flag
 * survives new text, so a layout left open shows the next text in full.
 */
package cg.stevendende.noorfilm.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cg.stevendende.noorfilm.R;
import cg.stevendende.noorfilm.Styleables;

public class ExpandableTextLayoutMain extends LinearLayout {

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

    public ExpandableTextLayoutMain(Context context) {
        this(context, null);
    }

    public ExpandableTextLayoutMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleables.ExpandableTextViewStyle.ExpandableTextViewAttr);

        // The collapsed line limit comes from the first styled attribute and defaults to 3.
        maxLines = typedArray.getInteger(0, 3);
        typedArray.recycle();

        expandText = context.getString(R.string.review_card_expand);
        collapseText = context.getString(R.string.review_card_collapse);

    }

    private void bindViews() {
        showTextView = (TextView) findViewById(R.id.expandable_id_show_textview);
        moreTextView = (TextView) findViewById(R.id.expandable_id_more_textview);
        textSize = (int) showTextView.getTextSize();

        moreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips first, then routes: the flag's new value picks the view state and is what
                // the listener receives.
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
        // Re-sets the current text so it is laid out again under the limit, without raising
        // pendingMeasure.
        showTextView.setText(showTextView.getText());
    }

    public void showExpanded(){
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
        // The first pass always runs, so the layout has a size even when no new text is waiting;
        // the extra passes happen only once per setText.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // While the layout is GONE, pendingMeasure remains set and the check waits for a visible
        // pass.
        if (getVisibility() == GONE) {
            return;
        }
        if (pendingMeasure) {
            pendingMeasure = false;

            moreTextView.setVisibility(GONE);
            showTextView.setMaxLines(Integer.MAX_VALUE);

            // Measured with the toggle gone and lines unlimited, so getLineCount reflects the
            // whole text; for example, with maxLines 3 a five-line text goes on to show the
            // toggle.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (showTextView.getLineCount() <= maxLines) {
                return;
            }

            moreTextView.setVisibility(VISIBLE);
            if (!expanded) showTextView.setMaxLines(maxLines);

            // Measured again so the final size includes the shown toggle and the clamped line
            // count.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setListener(OnExpandListener listener) {
        this.listener = listener;
    }

    public void setText(SpannableString spannableString) {
        pendingMeasure = true;
        showTextView.setText(spannableString);
    }

    public void setText(String string) {
        pendingMeasure = true;
        showTextView.setText(string);
    }

    public void setTextMaxLines(int maxLines){
        this.maxLines = maxLines;
        showTextView.setMaxLines(maxLines);
    }

}
