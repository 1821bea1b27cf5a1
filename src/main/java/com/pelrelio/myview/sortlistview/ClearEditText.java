/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has focus and
 * holds text, and empties its text when a touch ends over that icon. The constructor runs init,
 * which picks the icon and registers the view as its own focus listener and text listener. Those
 * callbacks show or hide the icon through setClearIconVisible. onTouchEvent only hit-tests while
 * the right slot is filled, so the icon's visibility also decides whether a tap can clear the
 * text.
 */
package com.pelrelio.myview.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelrelio.R;

/**
 * 自定义的EditText，这里主要是加了一个删除按钮的功能，方便用户进行整体删除内容操作
 */
public class ClearEditText extends EditText implements TextWatcher,
        View.OnFocusChangeListener {

    /**
     * 删除按钮的引用
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        // Passes the framework's editTextStyle attribute as the default style, so this view is
        // styled like a plain EditText.
        this(context, attrs, android.R.attr.editTextStyle);

    }

    private void init() {
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,也可以直接传入当前Edittext本身的属性
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(
                    R.drawable.emotionstore_progresscancelbtn);
        }

        // setCompoundDrawables draws with the drawable's own bounds, so without this the icon
        // would have zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
                clearDrawable.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    /**
     * 因为我们不能使用自己设置的drawabeRight的单击事件，
     * 所以我们只有使用这种方法了
     * 当我们按下的位置在  EditText的宽度 - (图标到控件右边的间距 + 图标的宽度) 和 EditText的宽度
     * - 图标到控件右边的间距之间我们就算点击了图标，竖直方向没有考虑点击 
     */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null) {

            // Only the horizontal position is checked; for example, with width 400, paddingRight
            // 10 and an icon 40 wide, a touch counts only when x is between 350 and 390.
            boolean isInnerWidth = (event.getX() > (getWidth()
                    - getPaddingRight() - clearDrawable.getIntrinsicWidth())) && (event.getX() < (getWidth() - getPaddingRight()));

            if (event.getAction() == MotionEvent.ACTION_UP) {

                if (isInnerWidth) {
                    // Clearing the text calls onTextChanged, which hides the icon again.
                    this.setText("");
                }

            }
        }

        // The event is still passed on, so cursor placement and focus handling keep working even
        // after a clear.
        return super.onTouchEvent(event);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearDrawable : null;
        // Keeps the left, top and bottom drawables, so only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count,
            int after) {

        // This runs on every edit, including setText(""), which hides the icon again; an
        // unfocused field shows none.
        setClearIconVisible(hasFocus() && s.length() > 0);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
            int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
