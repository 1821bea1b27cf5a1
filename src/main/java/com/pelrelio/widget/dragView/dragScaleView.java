/*
 * Dims the screen with a mask bitmap and cuts a clear rectangle out of it, then draws corner
 * circles and edge lines on top; touches either drag that rectangle or resize it from a corner. On
 * ACTION_DOWN, onTouchEvent sorts the touch into cursorState, and findHandle records handleIndex.
 * Each ACTION_MOVE then dispatches on that state to moveRect, resizeRect or updateCursor and asks
 * for a redraw. All of these methods change left/top/right/bottom and rectWidth/rectHeight. onDraw
 * reports the bounds to the RectChangeListener on every draw, and setSelectionRect lets callers
 * place the rectangle directly.
 */
package com.pelrelio.widget.dragView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelrelio.R;

public class dragScaleView extends View {

	private RectChangeListener listener;
	private SelfChangeListener textListener;
	
	private Bitmap maskBitmap;
	private Paint bitmapPaint; 
	private int screenWidth, screenHeight;
	private int lastX, lastY;
	
	private PorterDuffXfermode xfermode;
	private Paint linePaint;
	private Paint fillPaint;
	private int rectWidth = 150, rectHeight = 200;
	private int left, top, right, bottom;
	/**
	 * Set on ACTION_DOWN by updateCursorForTouch and changed during moves by updateCursor and
	 * resizeRect; the move branch of onTouchEvent dispatches on it: 187 drags, 170 ignores the
	 * gesture, 221 re-tests the finger position, and any other value resizes.
	 */
	private int cursorState;
	/**
	 * Start at the touch-down point; moveRect advances them after each accepted step, so each move
	 * applies only the change since the last accepted position.
	 */
	private int downX, downY;
	/**
	 * 0 to 3 select the top-left, top-right, bottom-left and bottom-right corner; 100 means no
	 * corner was hit, and resizeRect then does nothing.
	 */
	private int handleIndex;

	public dragScaleView(Context context) {
		super(context);
		initPaints();
	}

	public dragScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public dragScaleView(Context context, AttributeSet attrs,  int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	//获取蒙板效果的bitmap
	private Bitmap createMaskBitmap(int width, int height, int color, int x, int y) {
		//透明bitmap
		Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		//蒙板区域颜色填充，后续两个参数表示蒙板区域左上角坐标
		canvas.drawRect(x, y, width, height, p);
		return mBitmap;
	}

	private void updateCursor(int x, int y) {
		// Strict comparisons, so a point on an edge counts as outside and gives 204, which the
		// next move handles as a resize using the last handleIndex.
		if (x > left && y > top && x < right && y < bottom) {
			cursorState = 221;
		} else {
			cursorState = 204;
		}
	}

	//默认区域
	private void initPaints() {
		// Uses the default display size, not the view's own size, so the mask bitmap and the
		// bounds checks in moveRect are screen-sized.
		WindowManager wmManager = (WindowManager) getContext().getSystemService(getContext().WINDOW_SERVICE);
		screenWidth = wmManager.getDefaultDisplay().getWidth();
		screenHeight = wmManager.getDefaultDisplay().getHeight();

		// Centers the default 150x200 rectangle; on a 1080-wide screen, left = 540 - 75 = 465 and
		// right = 615.
		left = screenWidth/2-rectWidth/2;
		top = screenHeight/2-rectHeight/2;

		//获取蒙板效果的bitmap
		maskBitmap = createMaskBitmap(screenWidth, screenHeight, 0x5A000000, 0, 0);
		right = left + rectWidth;
		bottom = top + rectHeight;
		lastX = 0;
		lastY = 0;
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);

		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(2);
		linePaint.setAntiAlias(true);

		fillPaint = new Paint();
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		fillPaint.setStyle(Paint.Style.FILL);
	}

	private void updateCursorForTouch(int x, int y) {
		// The inside test runs first, so a touch near a corner but inside the rectangle drags it.
		// Outside the rectangle, a corner within 25 px gives 204 (resize) and anything else gives
		// 170 (ignored). findHandle also stores handleIndex for resizeRect.
		if (x > left && x < right && y > top && y < bottom) {
			cursorState = 187;
		} else {
			if (findHandle(x, y) < 4) {
				cursorState = 204;
			} else {
				cursorState = 170;
			}
		}
	}

	private void setRect(int lt, int tp, int rt, int bt) {
		left = lt;
		top = tp;
		right = rt;
		bottom = bt;
	}

	//判断四个角的点是否在圆内
	private int findHandle(int x, int y) {
		// Each corner is tested with a square ±25 px box, in the order top-left, top-right,
		// bottom-left, bottom-right; where boxes overlap on a small rectangle, the first match
		// wins.
		if (Math.abs(left - x) <=  25 && Math.abs(y - top) <= 25) {
			handleIndex = 0;
			return 0;
		} else if (Math.abs(right - x) <=  25 &&  Math.abs(y - top) <= 25) {
			handleIndex = 1;
			return 1;
		} else if (Math.abs(left - x) <=  25 && Math.abs(y - bottom) <= 25) {
			handleIndex = 2;
			return 2;
		} else if (Math.abs(right - x) <=  25 && Math.abs(y - bottom) <= 25) {
			handleIndex = 3;
			return 3;
		} else {
			handleIndex = 100;
			return 100;
		}
	}

	//移动矩形
	private void moveRect(int x, int y) {
		int currentL = left;
		int currentT = top;
		int currentR = right;
		int currentB = bottom;
		int currentDX = downX;
		int currentDY = downY;

		// Example: left=100, downX=50, x=60 gives dx=10, so left becomes 110 and right becomes 110
		// + rectWidth.
		int dx = x - downX;
		int dy = y - downY;

		left += dx;
		top += dy;
		right = left + rectWidth;
		bottom = top + rectHeight;

		downX = x;
		downY = y;

		//左右越界
		if (left < 0 || right > screenWidth) {
			left = currentL;
			right = currentR;
			downX = currentDX;
		}

		//上下越界
		if (top < 0 || bottom > screenHeight) {
			top = currentT;
			bottom = currentB;
			downY = currentDY;
		}
	}

	//判断长、宽的合法性
	private boolean isValidSize(int width, int height) {
		// Strict limits, so 201x100 and 200x150 are both refused.
		if (width > 200 && height > 100) {
			return true;
		}
		return false;
	}

	private void resizeRect(int x, int y) {

		int currentWidth = rectWidth;
		int currentHeight = rectHeight;

		// Each case sizes the rectangle from the fixed opposite corner. The change is accepted
		// only when the size is valid and the finger has not crossed that corner. Otherwise the
		// old size is restored and cursorState becomes 221. Example for case 0: right=500,
		// bottom=600, x=250, y=400 gives 250x200, so the rectangle becomes (250,400,500,600).
		switch (handleIndex) {
		case 0:
			rectWidth = Math.abs(right - x);
			rectHeight = Math.abs(bottom - y);
			//判断长、宽的合法性
			if (!isValidSize(rectWidth, rectHeight)) {
				rectWidth = currentWidth;
				rectHeight = currentHeight;
				cursorState = 221;
				break;
			//判断四个顶点位子的合法性
			} else if (x <= right && y <= bottom) {
				setRect(x, y, right, bottom);
			} else {
				rectWidth = currentWidth;
				rectHeight = currentHeight;
				cursorState = 221;
				break;
			}
			break;
		case 1:
			rectWidth = Math.abs(x - left);
			rectHeight = Math.abs(bottom - y);
			//判断长、宽的合法性
			if (!isValidSize(rectWidth, rectHeight)) {
				rectWidth = currentWidth;
				rectHeight = currentHeight;
				cursorState = 221;
				break;
			} else if (x >= left && y <= bottom) {
				setRect(left, y, x, bottom);
			} else {
				rectWidth = currentWidth;
				rectHeight = currentHeight;
				cursorState = 221;
				break;
			}
			break;
		case 2:
			rectWidth = Math.abs(right - x);
			rectHeight = Math.abs(y - top);
			//判断长、宽的合法性
			if (!isValidSize(rectWidth, rectHeight)) {
				rectWidth = currentWidth;
				rectHeight = currentHeight;
				cursorState = 221;
				break;
			} else if (x <= right && y >= top) {
				setRect(x, top, right, y);
			} else {
				rectWidth = currentWidth;
				rectHeight = currentHeight;
				cursorState = 221;
				break;
			}
			break;
		case 3:
			rectWidth = Math.abs(x - left);
			rectHeight = Math.abs(y - top);
			//判断长、宽的合法性
			if (!isValidSize(rectWidth, rectHeight)) {
				rectWidth = currentWidth;
				rectHeight = currentHeight;
				cursorState = 221;
				break;
			} else if (x >= left && y >= top) {
				setRect(left, top, x, y);
			} else {
				rectWidth = currentWidth;
				rectHeight = currentHeight;
				cursorState = 221;
				break;
			}
			break;
		default:
			break;
		}
	}

	public interface RectChangeListener {
		void onRectChange(int left, int top, int right, int bottom);
	}
	
	public interface SelfChangeListener {
		void onSelfChange(String text);
	}
	
	public void clearListener() {
		listener = null;
	}

	public void setSelectionRect(int leftRect, int topRect, int rightRect, int bottomRect) {
		// An all-zero rectangle, or one with left >= right or top >= bottom, is ignored, so this
		// entry never sets a zero or negative size.
		if (leftRect == 0 && topRect == 0 && rightRect == 0 && bottomRect == 0) {
			return;
		} else if (!(leftRect < rightRect) || !(topRect < bottomRect)) {
			return;
		}
		left = leftRect;
		top = topRect;
		right = rightRect;
		bottom = bottomRect;
		rectWidth =right - left;
		rectHeight = bottom - top;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bitmapPaint.setFilterBitmap(false);
		// Drawing into an offscreen layer lets the CLEAR paint erase only the mask pixels in that
		// layer, not what lies under the view. Restoring the layer then composites the mask with
		// its hole.
		int maskLayer = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
		//底层画布背景是不透明的bitmap,后续中画布层中画的图形效果
		canvas.drawBitmap(maskBitmap, 0, 0, bitmapPaint);
		if(listener != null) {
			// Called on every draw, so the listener receives the bounds after each move or resize
			// as well as on plain redraws.
			listener.onRectChange(left, top, right, bottom);
		}
		//填充矩形区域，画出矩形图形区域，最终的效果为，由于之前的蒙板区域为bitmap形式，
		//通过取最大矩形的区域，展示出该区域的内容
		canvas.drawRect(left, top, right, bottom, fillPaint);
		canvas.restoreToCount(maskLayer);

		// 画四个角上的圆
		canvas.drawCircle(left, top, 8, linePaint);
		canvas.drawCircle(right, top, 8, linePaint);
		canvas.drawCircle(left, bottom, 8, linePaint);
		canvas.drawCircle(right, bottom, 8, linePaint);
		//将矩形上下左右相对应的点做连线
		canvas.drawLine(left, top, right, top, linePaint);
		canvas.drawLine(left, bottom, right, bottom, linePaint);
		canvas.drawLine(left, top, left, bottom, linePaint);
		canvas.drawLine(right, top, right, bottom, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (textListener != null) {
					textListener.onSelfChange("change self");
				} else {
					textListener = null;
				}
				// Stored as the reference point for moveRect and used to pick the gesture's state.
				downX = (int) event.getX();
				downY = (int) event.getY();
				updateCursorForTouch(downX, downY);
				break;
			case MotionEvent.ACTION_MOVE:
				switch (cursorState) {
					case 221:
						lastX = (int) event.getX();
						lastY = (int) event.getY();
						updateCursor(lastX, lastY);
						postInvalidate();
						break;
					case 187:
						lastX = (int) event.getX();
						lastY = (int) event.getY();
						moveRect(lastX, lastY);
						postInvalidate();
						break;
					case 170:
						break;
					default:
						lastX = (int) event.getX();
						lastY = (int) event.getY();
						// The outline turns red while resizing; ACTION_UP sets it back to white.
						linePaint.setColor(getContext().getResources().getColor(R.color.color_red));
						resizeRect(lastX, lastY);
						postInvalidate();
						break;
				}
				break;
			case MotionEvent.ACTION_UP:
				linePaint.setColor(Color.WHITE);
				postInvalidate();
				break;
		}
		// Returning true for every action keeps the MOVE and UP events of the gesture coming to
		// this view.
		return true;
	}

	public void setLocationListener(RectChangeListener listener) {
		this.listener = listener;
	}
}
