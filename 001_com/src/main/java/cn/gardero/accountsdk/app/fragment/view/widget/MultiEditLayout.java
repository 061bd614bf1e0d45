/*
 * Builds a set of single-character MultiEditText boxes at runtime. setupBoxes must run before
 * focusFirstEdit or setText, because both index editTexts. Each box is linked to its neighbours,
 * so typing and deleting move focus along the boxes. The last box's completion callback collects
 * the trimmed text of every box into one string for the caller's listener. setText gives a string
 * to the first box, which spreads it one character per box down the chain.
 */
package cn.gardero.accountsdk.app.fragment.view.widget;

import cn.gardero.accountsdk.app.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.gardero.accountsdk.base.util.IdGenerator;
import cn.gardero.accountsdk.base.util.ViewUtils;

public class MultiEditLayout extends LinearLayout {
    private Context context;
    /**
     * Null until setupBoxes runs; rebuilt on each call.
     */
    private MultiEditText[] editTexts;
    private int boxCount = 1;

    public MultiEditLayout(Context context) {
        super(context);
        init(context);
    }

    public MultiEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiEditLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MultiEditLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // SHOW_DIVIDER_MIDDLE draws this divider only between boxes, not before the first or after
        // the last.
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.ac_login_edit_layout_divider));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    public void focusFirstEdit() {
        // Throws if setupBoxes has not run (null array) or ran with a count of zero (empty array).
        editTexts[0].requestFocus();
        ViewUtils.showSoftInput(context, editTexts[0]);
    }

    /**
     * Removes any earlier boxes and builds new ones. A count of zero leaves the layout empty with
     * an empty array; a negative count makes the array allocation throw.
     */
    public void setupBoxes(int boxCount, final OnEditCompleteListener onEditCompleteListener) {
        this.boxCount = boxCount;
        editTexts = new MultiEditText[boxCount];
        removeAllViews();

        if (boxCount == 0) {
            return;
        }

        Context context = getContext();

        int viewWidth = ViewUtils.dpToPxInt(context, 48);
        int viewHeight = ViewUtils.dpToPxInt(context, 48);
        int viewMargin = ViewUtils.dpToPxInt(context, 7);
        int viewMarginTop = ViewUtils.dpToPxInt(context, 8);
        int padding = ViewUtils.dpToPxInt(context, 5);
        // The dp value is converted to pixels and applied with COMPLEX_UNIT_PX, so the text size
        // follows screen density but not the user's font scale.
        int textSize = ViewUtils.dpToPxInt(context, 20);

        // Boxes share the row width equally through layout weights
        for (int i = 0; i < boxCount; ++i) {
            MultiEditText editText = new MultiEditText(context);
            editText.setId(IdGenerator.nextId());
            editText.setBackgroundResource(R.drawable.ac_login_num_edit_bg);
            editText.setGravity(Gravity.CENTER);
            editText.setPadding(padding, padding, padding, padding);
            editText.setMaxLines(1);
            editText.setSingleLine();
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            editText.setTextColor(Color.parseColor("#333333"));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The cursor is hidden because each box holds one character that is replaced, not
            // edited in place.
            editText.setCursorVisible(false);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            layoutParams.weight = 1;
            addView(editText, layoutParams);
            editTexts[i] = editText;
        }

        // The first box gets no prevEdit and the last no nextEdit. With four boxes, box 0 links
        // forward to box 1 and box 3 links back to box 2 only.
        for (int i = 0; i < boxCount; i++) {
            int prevIndex = (i == 0) ? -1 : (i - 1);
            int nextIndex = (i == boxCount - 1) ? -1 : (i + 1);
            editTexts[i].prevEdit = prevIndex == -1 ? null : editTexts[prevIndex];
            editTexts[i].nextEdit = nextIndex == -1 ? null : editTexts[nextIndex];
        }
        editTexts[0].requestFocus();

        // Only the last box has a completion listener. It is called with null, so the value is
        // rebuilt from all the boxes, and empty boxes are simply skipped: "1", "", "3", "4" gives
        // "134". The caller's listener is called without a null check.
        editTexts[boxCount - 1].setOnEditCompleteListener(new OnEditCompleteListener() {
            @Override
            public void onEditComplete(String value) {
                StringBuilder builder = new StringBuilder();
                for (MultiEditText editText : editTexts) {
                    String text = editText.getText().toString().trim();
                    builder.append(text);
                }
                onEditCompleteListener.onEditComplete(builder.toString());
            }
        });
    }

    public void setText(String histroyCode) {
        // Characters beyond boxCount are dropped, because the last box has no nextEdit to pass the
        // rest to.
        editTexts[0].distributeText(histroyCode);
    }

    public interface OnEditCompleteListener {
        void onEditComplete(String value);
    }
}
