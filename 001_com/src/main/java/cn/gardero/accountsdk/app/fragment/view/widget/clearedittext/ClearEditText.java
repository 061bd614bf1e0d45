/*
 * An AppCompatEditText that shows a right-side clear icon only while it holds text, empties itself
 * when a tap is released over that icon, and runs a list of InputRule checks when it loses focus.
 * The view is its own TextWatcher and focus listener. onTextChanged, onFocusChange and setEnabled
 * all toggle the icon through setClearIconVisible, which swaps only the right compound drawable
 * and keeps the other three. clearIcon is chosen once in initView and reused each time the icon is
 * shown again. Rules are added with addRule and checked in insertion order by isValid.
 */
package cn.gardero.accountsdk.app.fragment.view.widget.clearedittext;

import cn.gardero.accountsdk.app.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.gardero.accountsdk.base.util.ViewUtils;

import java.util.ArrayList;

/**
 * 包含清除功能的EditText
 */

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * Kept in a field because hiding the icon sets the right compound drawable to null. Showing it
     * again reads this field, so the bounds set in initView must stay valid.
     */
    private Drawable clearIcon;

    /**
     * 輸入框區域畫獲得焦點
     */
    private boolean focused;

    /**
     * Checked in insertion order by isValid; addRule never puts null into it.
     */
    ArrayList<InputRule> rules = new ArrayList<>();

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    /**
     * Index 2 of getCompoundDrawables is the right drawable (left, top, right, bottom).
     * setCompoundDrawables does not size a drawable, so bounds are set by hand in both branches;
     * without them the icon would draw at zero size.
     */
    private void initView(AttributeSet attrs, int defStyle) {
        // 獲取EditText的DrawableRight,獲取不到則使用默認的圖片
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = ContextCompat.getDrawable(getContext(), R.drawable.ac_login_clear_icon_dark);
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
            // The fallback icon is forced to a 15 dp square whatever its intrinsic size; at
            // density 2.0 that is 30 by 30 px.
            int dp16 = ViewUtils.dpToPxInt(getContext(), 15.0F);
            clearIcon.setBounds(0, 0, dp16, dp16);
        } else {
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        }
        // 設置右邊的間距
        int dp15 = ViewUtils.dpToPxInt(getContext(), 15.0F);
        // Replaces all four paddings, so any left, top or bottom padding from XML or the style
        // becomes 0 and only a 15 dp right gap remains.
        setPadding(0, 0, dp15, 0);
        // 默認設置隱藏圖標
        setClearIconVisible(false);
        // 設置焦點改變的監聽實例
        setOnFocusChangeListener(this);
        // 設置輸入框里面內容改變的監聽
        addTextChangedListener(this);
    }

    /**
     * 因爲我們不能直接給EditText設置點擊事件，所以我們用記住我們按下的位置來模擬點擊事件 當我們按下的位置 在 EditText的寬度 - 圖標寬度 和 EditText的寬度 之間時，
     * 我們就當做點擊了圖標
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch is treated as a tap on the icon. The index 2 null check
        // means a hidden icon cannot be tapped, because hiding sets that slot to null.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area lies between width minus totalPaddingRight and width minus
                // paddingRight, which is the icon column plus any drawable padding. With width 300
                // px, paddingRight 30 and a 30 px icon with no drawable padding, totalPaddingRight
                // is 60, so x strictly between 240 and 270 clears the text.
                boolean inTouchWidth = (event.getX() > getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (inTouchWidth) {
                    this.setText("");
                }
            }
        }
        // The event still reaches super in every case, so focus and cursor handling happen even
        // after clearing.
        return super.onTouchEvent(event);
    }

    /**
     * 當ClearEditText焦點發生變化的時候，判斷裏面字符串長度設置清除圖標的顯示與隱藏
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A focus change on a view that is not shown is ignored entirely: focused, the icon and
        // the rules are all left as they were.
        if (!view.isShown()) {
            return;
        }
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0 ? true : false);
        } else {
            setClearIconVisible(false);
            // Leaving the field runs the rules so their callbacks can report errors; the boolean
            // result is discarded here and the callbacks are the only output.
            isValid();
        }
    }

    /**
     * 禁用時隱藏清除圖標，啟用時根據內容長度決定是否顯示
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled field never shows the icon. Re-enabling shows it whenever text is present,
        // even without focus.
        if (!enabled) {
            setClearIconVisible(false);
        } else {
            setClearIconVisible(getText().toString().length() > 0 ? true : false);
        }
    }

    /**
     * 設置清除圖標的顯示與隱藏，調用setCompoundDrawables爲EditText繪製上去
     */
    protected void setClearIconVisible(boolean visible) {
        // Putting null at index 2 both hides the icon and turns off the tap area checked in
        // onTouchEvent.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 當輸入框裏面內容發生變化的時候回調的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs for programmatic changes too, so setText("") from onTouchEvent hides the icon, and
        // text set from code shows it even while unfocused.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}

    public void setMaxLength(int length) {
        // Replaces every existing InputFilter with this single length filter, so filters set
        // earlier are dropped. For length 12, a 13th character is rejected as it is typed.
        this.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setPasswordInputRule(final String rule) {
        setKeyListener(DigitsKeyListener.getInstance(rule));
        // The NumberKeyListener set here takes the place of the DigitsKeyListener set just above,
        // so only this one is active. A key is accepted only if its character appears in rule; for
        // example, "abc123" admits exactly those six characters.
        this.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return rule.toCharArray();
            }

            @Override
            public int getInputType() {
                return 4080;
            }
        });
    }

    public boolean isValid() {
        Editable text = getText();
        // Stops at the first failing rule, so later rules get neither onSuccess nor onError. With
        // no rules it returns true.
        for (InputRule rule : rules) {
            if (!rule.validate(text)) {
                return false;
            }
        }
        return true;
    }

    public void addRule(InputRule rule) {
        // Null is ignored. This matches the InputRules factories, which return null when the
        // callback is missing, so addRule(InputRules.passwordLength(null)) adds nothing.
        if (rule != null) {
            rules.add(rule);
        }
    }
}
