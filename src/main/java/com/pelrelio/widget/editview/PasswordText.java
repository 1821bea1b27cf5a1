/*
 * An EditText for passwords. It rebuilds its input filters from the XML maxLength and digits
 * attributes, can swap in a length filter that shows a toast when input is cut, and switches
 * between plain and masked text. applyFilters runs only from the constructors that receive an
 * AttributeSet. setPassworLengthFilters replaces the whole filter array.
 */
package com.pelrelio.widget.editview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

import com.pelrelio.R;
import com.nordaren.utils.ToastUtils;
import com.nordaren.utils.filter.DigitsFilter;
import com.nordaren.utils.filter.MaxLengthFilter;

import java.util.ArrayList;
import java.util.List;

public class PasswordText extends EditText{

    private boolean passwordVisible;
    private final String androidNamespace = "http://schemas.android.com/apk/res/android";
    private Context context;

    public PasswordText(Context context) {
        super(context);
        this.context = context;
    }

    public PasswordText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFilters(context, attrs);
        this.context = context;
    }

    public PasswordText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFilters(context, attrs);
        this.context = context;
    }

    private void applyFilters(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Copies the current filters, then drops each InputFilter.LengthFilter, which TextView
            // adds for android:maxLength, so MaxLengthFilter can take its place.
            InputFilter[] originFilter = getFilters();
            List<InputFilter> allFilters = new ArrayList<>();
            for (int i = 0 ; i < originFilter.length; i++) {
                allFilters.add(originFilter[i]);
            }

            if (allFilters != null && allFilters.size() > 0) {
                int nCount = allFilters.size();
                for (int i = 0; i < nCount; i ++) {
                    if (allFilters.get(i) instanceof InputFilter.LengthFilter) {
                        allFilters.remove(i);
                        nCount--;
                        // Stepping i and nCount back after a removal re-checks the element that
                        // shifted into slot i.
                        i--;
                    }
                }
            }

            final TypedArray typed = context.obtainStyledAttributes(attrs,
                    new int[] {android.R.attr.maxLength, android.R.attr.digits});
            // Index 0 is maxLength and index 1 is digits, following the order of the requested
            // attribute array; 0 or empty means not set.
            int maxLength = typed.getInt(0, 0);
            String digits = typed.getString(1);

            if (maxLength > 0) {
                allFilters.add(new MaxLengthFilter(maxLength));
            }
            if (!TextUtils.isEmpty(digits)) {
                allFilters.add(new DigitsFilter(digits));
            }

            setFilters(allFilters.toArray(new InputFilter[allFilters.size()]));
            typed.recycle();
        }
    }

    class LengthLimitFilter implements InputFilter {
        private int maxLength;

        public LengthLimitFilter(int max) {
            // Stores one less than the argument: setPassworLengthFilters(8) allows 7 characters.
            maxLength = max-1;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            int destLength = dest.length();
            // keep is the room left once the replaced range is removed. Example: maxLength=7, dest
            // has 6 characters, and pasting "abc" at the end gives keep=1, so a toast shows and
            // only "a" is inserted.
            int keep = maxLength - (destLength - (dend - dstart));
            if (keep < end - start) {
                // The toast shows the stored limit, which is one less than the argument.
                ToastUtils.show(context, String.format(context.getResources().getString(R.string.wifi_length), maxLength));
            }
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                return source.subSequence(start, start + keep);
            }
        }

    }

    public void setPassworLengthFilters(int maxLength) {
        // Replaces every filter, including those set by applyFilters.
        setFilters(new InputFilter[] {new LengthLimitFilter(maxLength)});
    }

	public void setPswVisible(boolean bSet) {
        this.passwordVisible = bSet;
        if (passwordVisible) {
            setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
		// Only a focused field gets its cursor moved to the end after the transformation changes.
		Editable text = isFocused() ? getText() : null;
		if (text instanceof Spannable) {
			Selection.setSelection((Spannable) text, text.length());
		}
    }
}
