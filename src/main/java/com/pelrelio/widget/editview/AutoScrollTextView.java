/*
 * A TextView that draws its own text at a horizontal offset and, while scrolling, moves it 2 px
 * left per frame, re-entering from the right edge once it has passed the left side. measureText
 * sets the paint, text, widths and start/end positions, and onDraw relies on them. Clicks toggle
 * between startScroll and stopScroll. The offset and scrolling flag are saved and restored through
 * SavedState.
 */
package com.pelrelio.widget.editview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

public class AutoScrollTextView extends AppCompatTextView implements View.OnClickListener {
	public static final String TAG = AutoScrollTextView.class.getSimpleName();
	private float textWidth = 0;
	private float viewWidth = 0;
	private float offsetX = 0;
	private float baselineY = 0;
	private float startX = 0;
	private float endX = 0;
	public boolean scrolling = false;
	private Paint paint = null;
	private String text = "";

	public AutoScrollTextView(Context context) {
		super(context);
		initListener();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListener();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initListener();
	}

	private void initListener() {
		this.setOnClickListener(this);
	}

	public void startScroll() {
		scrolling = true;
		this.invalidate();
	}

	/**
	 * 获得文本的长度
	 */
	public void measureText(WindowManager manager) {
		paint = getPaint();
		paint.setColor(getCurrentTextColor());
		text = getText().toString();
		textWidth = paint.measureText(text);
		viewWidth = getWidth();
		// Falls back to the display width when the view has not been laid out yet and a
		// WindowManager is given.
		if (viewWidth == 0) {
			if (manager != null) {
				viewWidth = manager.getDefaultDisplay().getWidth();
			}
		}
		// Drawn x is startX - offsetX. Example, view 400 and text 100: startX=250, so x=150 and
		// the text is centered; endX=350. Text wider than the view starts at x=0.
		offsetX = textWidth;
		if (viewWidth <= textWidth) {
			startX = offsetX;
			endX = textWidth * 2;
		} else {
			startX = viewWidth / 2 + textWidth / 2;
			endX = viewWidth / 2 - textWidth / 2 + textWidth * 2;
		}
		// Baseline is the text size below the top padding.
		baselineY = getTextSize() + getPaddingTop();
	}

	public void stopScroll() {
		scrolling = false;
		this.invalidate();
	}

	@Override
	public void onClick(View v) {
		if (scrolling) {
			stopScroll();
		} else {
			startScroll();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawText(text, startX - offsetX, baselineY, paint);
		if (!scrolling) {
			return;
		}
		// Each scrolling frame moves the text 2 px left and calls invalidate again, so frames keep
		// coming until stopScroll.
		offsetX += 2;
		if (offsetX > endX) {
			// After wrapping, x starts at viewWidth, off the right edge. The pass ends when x
			// drops below -textWidth, fully past the left edge.
			startX = viewWidth + textWidth;
			endX = viewWidth + textWidth * 2;
			offsetX = textWidth;
		}
		invalidate();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			// Only the offset and flag are restored; startX, endX and the widths come from
			// measureText.
			offsetX = ss.scrollOffset;
			scrolling = ss.isScrolling;
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.scrollOffset = offsetX;
		ss.isScrolling = scrolling;
		return ss;
	}

	public static class SavedState extends BaseSavedState {
		public float scrollOffset = 0;
		public boolean isScrolling = false;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			// Read order must match writeToParcel: boolean array first, then the float.
			boolean[] booleans = in.createBooleanArray();
			if (booleans != null && booleans.length > 0) {
				isScrolling = booleans[0];
			}

			scrollOffset = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeBooleanArray(new boolean[] { isScrolling });
			dest.writeFloat(scrollOffset);
		}

		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
