/*
 * Draws a vertical scale of named points, each shown as a horizontal line placed by its value
 * between the list's smallest and largest values, with a numbered block whose column cycles across
 * the bar. onDraw paints each point and also writes each block's bounds into its PosPoint. onTouch
 * hit-tests taps against those stored bounds, so taps work only after a draw. A tap on an unlocked
 * point selects it and reports it to the listener, and SetProgress then changes that point's value
 * and rescales.
 */
package dfr.jp.ActiveClutch2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PointSettingBar extends View  implements View.OnTouchListener {

	/**
	 * Points with ID LOWMARK always draw in the third column; points with ID ZEROMARK get a line
	 * and a name but no block, and onDraw never sets their bounds.
	 */
	public static final String LOWMARK = "Low";
	public static final String ZEROMARK = "O";

	private float mPass_Y = 0;
	private float mPass_X = 0;
	
	private float mBLOCK_W;
	private float mBLOCK_H; 
	private float mBLOCK_S_W;
	private float mBLOCK_S_H;
	private float mBLOCK_FONT_S_SIZE;
	private float mBLOCK_FONT_SIZE;
	private float mRect_Start_X;
	private float mRect_Start_Y;
	private float mPoint_Font_Size;
	private float mTitle_Font_Size;
	private float mBottom_Space_Height;
	private float mBorder_Thickness;
	private float mTitle_Space_Height;

	private int mScale_MAX;
	private int mScale_MIN;
	/**
	 * The number of block columns; it must be at least 1, since onDraw takes the point index
	 * modulo it.
	 */
	private int mOffsetScale;

	private float mRect_Width=240;
	private float mRect_Height=500;
	private String mTitle="";

	/**
	 * Must hold only PosPoint objects, since every read casts. Init keeps the caller's list
	 * itself, and GetPoints returns that same list.
	 */
	List<Object> mPoints = new ArrayList<Object>();
	
	/**
	 * ID of the selected point, or null when none is selected; it is matched with equals, so every
	 * point sharing that ID counts as selected.
	 */
	private String mSelectedPointID = null;
	private boolean mIsReverse = false;

	private int mLimit_MIN = 0;
	private int mLimit_MAX = 999;
	
	private OnPointSelectedListener SelLsn;

	public PointSettingBar(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	public PointSettingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	/**
	 * Every size follows the height. With height 500: point font 20, title font 22.5, title space
	 * 75, bottom space 15, border 3, block 60 by 36 with font 30, and the selected block one third
	 * larger at 80 by 48 with font 40. The list needs at least one point, because findMin and
	 * findMax read index 0.
	 */
	public void Init(float width, float height, String title, boolean isReverse, int offsetScale,int limitmin,int limitmax,List<Object> points) {
		mRect_Width = width;
		mRect_Height = height;
		mTitle = title;
		mPoints = points;
		mIsReverse = isReverse;
		mOffsetScale = offsetScale;
		mSelectedPointID = null;

		mPoint_Font_Size = mRect_Height * 0.040f;
		mTitle_Font_Size = mRect_Height * 0.045f;

		mBottom_Space_Height = mRect_Height * 0.03f;
		mBorder_Thickness = mRect_Height * 0.006f;
		mTitle_Space_Height = mRect_Height * 0.15f;
		mBLOCK_W = mRect_Height * 0.12f;
		mBLOCK_H = mRect_Height * 0.072f;
		mBLOCK_FONT_SIZE = mRect_Height * 0.06f;
		mBLOCK_S_W = mBLOCK_W / 0.75f;
		mBLOCK_S_H = mBLOCK_H / 0.75f;
		mBLOCK_FONT_S_SIZE = mBLOCK_FONT_SIZE / 0.75f;

		Paint paint = new Paint();
		paint.setTextSize(mPoint_Font_Size);
		// Names are drawn from x=0, so the bar starts one pixel past the width of this word at the
		// point font size.
		float wordWidth = paint.measureText("Brake");

		mRect_Start_X = wordWidth + 1;
		mLimit_MIN = limitmin;
		mLimit_MAX = limitmax;

		findMin();
		findMax();
		
		invalidate();
	}

	/**
	 * Acts only on the point whose ID matches the selection; with none selected, the values stay
	 * as they are but the scale is still recomputed and the view repainted.
	 */
	public void SetProgress(int value) {
		for (int i = 0; i < mPoints.size(); i++) {
			PosPoint posP = (PosPoint) mPoints.get(i);
			if (posP.ID.equals(mSelectedPointID)) {
				
				// Neighbours are the nearest points above and below, skipping one free point; with
				// none, the bounds are 999 above and 0 below. For values 10, then a free point,
				// then 40, asking for 55 on the 10 gives an upper bound of 40.
				int value_Next = 999;
				if (i + 1 < mPoints.size()) {
					if (((PosPoint) mPoints.get(i + 1)).isFree) {
						if (i + 2 < mPoints.size()) {
							value_Next = ((PosPoint) mPoints.get(i + 2)).Value;
						}
					} else {
						value_Next = ((PosPoint) mPoints.get(i + 1)).Value;
					}
				}

				int value_Before = 0;
				if (i - 1 >= 0) {
					if (((PosPoint) mPoints.get(i - 1)).isFree) {
						if (i - 2 >= 0) {
							value_Before = ((PosPoint) mPoints.get(i - 2)).Value;
						}
					} else {
						value_Before = ((PosPoint) mPoints.get(i - 1)).Value;
					}
				}
				
				// Limits apply first and neighbours after, so neighbours win: with limits 0 to 200
				// and a next value of 40, a request of 150 ends at 40.
				if(value<mLimit_MIN)
				{
					value=mLimit_MIN;
				}
				
				if(value>mLimit_MAX)
				{
					value=mLimit_MAX;
				}

				posP.Value = value;
				// Free points are held only to the limits. For other points the lower bound is
				// checked last, so it wins if the two bounds cross.
				if (!posP.isFree) {
					if (posP.Value > value_Next)
						posP.Value = value_Next;
					if (posP.Value < value_Before)
						posP.Value = value_Before;
				}
				mPoints.remove(i);
				mPoints.add(i, posP);
				
				// Reports the final value; SetOnPointSelected must already have been called before
				// a selected point is changed.
				SelLsn.OnSelected(this, posP.Value);
			}
		}
		
		findMin();
		findMax();

		invalidate();
	}
	
	public void SetmLimit(int min,int max)
	{
		mLimit_MIN = min;
		mLimit_MAX = max;
	}

	public void SelectClear() {
		mSelectedPointID = null;
		invalidate();
	}

	public List<Object> GetPoints() {
		return mPoints;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width adds 30% of the selected block width past the bar, which is 24 px at height
		// 500; the height adds the bottom space once more.
		setMeasuredDimension((int)(mRect_Start_X + mBLOCK_S_W * 0.3f +mRect_Width), (int)(mRect_Start_Y * 2f + mRect_Height + mBottom_Space_Height));
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 設置畫筆的鋸齒效果，true是去除，

		// //////////////////////////////////////////
		// 绘制文字
		float wordWidth = 0;
		FontMetrics fontMetrics=null;
		float text_y = 0,
		text_x=0;
		paint.setColor(getResources().getColor(R.color.title_color));
		paint.setTextSize(mTitle_Font_Size);
		wordWidth = paint.measureText(mTitle);
		text_x = mRect_Start_X + (mRect_Width - wordWidth) / 2f;
		// A title wider than the bar is centred across the whole measured width instead.
		if(wordWidth>mRect_Width)
		{
			text_x = (mRect_Start_X+mBLOCK_S_W * 0.3f + mRect_Width-wordWidth) / 2f;
		}
		// y坐标
		fontMetrics = paint.getFontMetrics(); // 获取字体度量对象
		text_y = mTitle_Space_Height / 2f - (fontMetrics.ascent + fontMetrics.descent) / 2;

		canvas.drawText(mTitle, text_x, text_y, paint);

		RectF rect_Bg = new RectF(mRect_Start_X, mRect_Start_Y
				+ mTitle_Space_Height, mRect_Start_X + mRect_Width,
				mRect_Start_Y + mRect_Height - mBottom_Space_Height);
		Shader shader_bg = new LinearGradient(mRect_Start_X, mRect_Start_Y, mRect_Start_X,	mRect_Start_Y + mRect_Height - mBottom_Space_Height, new int[] { getResources()
				.getColor(R.color.backgroundtop) , getResources()
				.getColor(R.color.backgroundbottom) }, new float[] { 0.1f, 0.7f }, TileMode.REPEAT);
		paint.setShader(shader_bg);
		canvas.drawRoundRect(rect_Bg, 0, 0, paint);
		paint.setShader(null);

		paint.setStrokeWidth(3);
		paint.setStyle(Style.FILL);
		
		for (int i = 0; i < mPoints.size(); i++) {
			// With width 240 and 3 columns, points 0, 3 and 6 draw at offset 0, points 1 and 4 at
			// 80, and points 2 and 5 at 160.
			float offset_x = mRect_Width / mOffsetScale * (i % mOffsetScale);
			PosPoint posP = (PosPoint) mPoints.get(i);

			// Low点固定画在第三列的偏移位置
			if (posP.ID.equals(PointSettingBar.LOWMARK)) {
				// With 3 columns this offset is 160; with 2 columns, 2 % 2 puts the block in the
				// first column.
				offset_x = mRect_Width / mOffsetScale
						* (2 % mOffsetScale);
			}

			// 绘制每一点的参照线
			paint.setColor(getResources().getColor(R.color.point_line_color));
			// Height 500 leaves 410 px between the title (75) and bottom (15) spaces. With range
			// 0..100, value 50 sits 205 px up. When all values are equal the range counts as 1, so
			// every point sits at the bottom (the top when reversed).
			float point_y = (mRect_Height - mTitle_Space_Height - mBottom_Space_Height)
					/ Math.max(mScale_MAX - mScale_MIN, 1) * (posP.Value - mScale_MIN);
			float line_y = mRect_Start_Y + mRect_Height
					- mBottom_Space_Height - point_y;
			// Reversed bars measure from the top of the chart area, so higher values sit lower.
			if (mIsReverse)
				line_y = mRect_Start_Y + mTitle_Space_Height + point_y;
			canvas.drawLine(mRect_Start_X, line_y, mRect_Start_X+mRect_Width,line_y, paint);

			// 绘制每一点的左侧名字
			paint.setColor(Color.WHITE);
			paint.setTextSize(mPoint_Font_Size);
			paint.setFakeBoldText(false);
			fontMetrics=paint.getFontMetrics();
			text_y=(fontMetrics.ascent + fontMetrics.descent) / 2;
			canvas.drawText(posP.Name, 0, line_y - text_y, paint);

			if (!posP.ID.equals(PointSettingBar.ZEROMARK)) {
				// 绘制每一点的数值
				paint.setFakeBoldText(true);
				// The selected point draws the larger block: a yellow box first, then the block
				// colour inset by the border thickness, which leaves a yellow frame.
				if (posP.ID.equals(mSelectedPointID)) {

					// 边框
					paint.setColor(Color.YELLOW);
					RectF rect_Block_S_border = new RectF(mRect_Start_X+ offset_x,
							line_y - mBLOCK_S_H / 2,
							mRect_Start_X+
							offset_x + mBLOCK_S_W, mBLOCK_S_H / 2
									+ line_y);
					canvas.drawRoundRect(rect_Block_S_border, 0, 0, paint);

					// 填充
					paint.setColor(getResources().getColor(R.color.block_color));
					RectF rect_Block_S = new RectF(mRect_Start_X
							+ offset_x + mBorder_Thickness, line_y
							- mBLOCK_S_H / 2 + mBorder_Thickness,
							mRect_Start_X
							+ offset_x + mBLOCK_S_W - mBorder_Thickness, mBLOCK_S_H
									/ 2 + line_y - mBorder_Thickness);
					// 画出Block（Selected）
					canvas.drawRoundRect(rect_Block_S, 0, 0, paint);

					// 绘制数值
					paint.setColor(Color.WHITE);
					paint.setTextSize(mBLOCK_FONT_S_SIZE);
					wordWidth = paint.measureText(Integer
							.toString(posP.Value));
					// x坐标
					float block_s_text_x = mRect_Start_X+offset_x
							+ (mBLOCK_S_W - wordWidth) / 2f;
					// y坐标
					float block_s_text_y = line_y
							- (paint.getFontMetrics().ascent + paint
									.getFontMetrics().descent) / 2;
					canvas.drawText(Integer.toString(posP.Value),
							block_s_text_x, block_s_text_y, paint);

					// onTouch tests these stored bounds, so a tap is checked against the size last
					// drawn, which is the larger box while the point is selected.
					posP.Start_x = mRect_Start_X+offset_x;
					posP.Start_y = line_y - mBLOCK_S_H / 2;
					posP.End_x = mRect_Start_X+
							offset_x + mBLOCK_S_W;
					posP.End_y = mBLOCK_S_H / 2 + line_y;

				} else {
					// 画出Block
					paint.setColor(getResources().getColor(R.color.block_color));
					RectF rect_Block = new RectF(mRect_Start_X+offset_x, line_y
							- mBLOCK_H / 2, mRect_Start_X+
							offset_x + mBLOCK_W, mBLOCK_H / 2 + line_y);
					canvas.drawRoundRect(rect_Block, 0, 0, paint);

					// 绘制数值
					paint.setColor(Color.WHITE);
					paint.setTextSize(mBLOCK_FONT_SIZE);
					wordWidth = paint.measureText(Integer
							.toString(posP.Value));
					// x坐标
					float block_text_x = mRect_Start_X+offset_x
							+ (mBLOCK_W - wordWidth) / 2f;
					// y坐标
					float block_text_y = line_y
							- (paint.getFontMetrics().ascent + paint
									.getFontMetrics().descent) / 2;
					canvas.drawText(Integer.toString(posP.Value),
							block_text_x, block_text_y, paint);

					posP.Start_x =mRect_Start_X+ offset_x;
					posP.Start_y = line_y - mBLOCK_H / 2;
					posP.End_x = mRect_Start_X+offset_x + mBLOCK_W;
					posP.End_y = mBLOCK_H / 2 + line_y;
				}

				mPoints.remove(i);
				mPoints.add(i, posP);
			}

		}

	}

	/**
	 * A tap is an up event within 5 px of the down point on both axes, and it hits a block within
	 * 20 px of its stored bounds. The loop does not stop at a hit, so each overlapping block
	 * notifies the listener, and the last one in list order stays selected.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			mPass_X = event.getX();
			mPass_Y = event.getY();

			break;

		case MotionEvent.ACTION_UP:
			float now_X = event.getX();
			float now_Y = event.getY();

			// ///////////////////////////////
			// CLick
			// ///////////////////////////////

			if (Math.abs(mPass_X - now_X) <= 5
					&& Math.abs(mPass_Y - now_Y) <= 5) {
				
				for (int i = 0; i < mPoints.size(); i++) {
					PosPoint posP = (PosPoint) mPoints.get(i);
					
					// Location
					if (now_X >= posP.Start_x - 20
							&& now_X <= posP.End_x + 20
							&& now_Y >= posP.Start_y - 20
							&& now_Y <= posP.End_y + 20) {

						if (posP.isUnLocked) // IF Unlocked
						{
							mSelectedPointID = posP.ID;
							SelLsn.OnSelected(this, posP.Value);
						}
					}
				}
			}

			break;

		default:
			break;

		}
		// Repaints on every touch event and consumes it, which keeps the up event coming to this
		// view.
		invalidate();
		return true;
	}

	public void SetOnPointSelected(OnPointSelectedListener l) {
		SelLsn = l;
	}
	
	private void findMin() {
		// Find Min
		int nMin = ((PosPoint) mPoints.get(0)).Value;
		for (int k = 1; k < mPoints.size(); k++) {
			if (((PosPoint) mPoints.get(k)).Value < nMin) {
				nMin = ((PosPoint) mPoints.get(k)).Value;
			}
		}
		mScale_MIN = nMin;

	}
	
	private void findMax() {
		// Find Max
		int nMax = ((PosPoint) mPoints.get(0)).Value;
		for (int k = 1; k < mPoints.size(); k++) {
			if (((PosPoint) mPoints.get(k)).Value > nMax) {
				nMax = ((PosPoint) mPoints.get(k)).Value;
			}
		}
		mScale_MAX = nMax;
	}

}
