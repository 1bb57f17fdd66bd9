/*
 * Draws a vertical gauge bar as a custom Android view: a title strip on top, a gradient-filled bar
 * whose fill height follows a progress value, horizontal marker lines at the values of a list of
 * PosPoint objects, and outlined result and progress text over the bar. Init or SetPoints supplies
 * the points, and findMin and findMax turn their lowest and highest values into the scale that
 * onDraw maps every y position through. Init also sets the size, title and type, and resetParm
 * then derives all font sizes, thicknesses and margins from the bar width and height. The
 * SetProgress overloads and SetMode only store values and call invalidate, so the layout work
 * happens on the next onDraw. The type value changes the title, the labels and the extra text, and
 * for type 2 the bar grows up or down from the zero line.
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
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ProgressBar extends View {

	/**
	 * Values for SetMode that pick the bar's gradient colors in onDraw; any other mode falls back
	 * to the AUTO_MODE colors.
	 */
	public static final int AUTO_MODE = 0;
	public static final int LAUNCH_MODE = 1;
	public static final int MAINTEN_MODE = 4;
	/**
	 * Type 1 draws TITLE_2 after the title at 60% of the title font size, and TITLE_3 after it at
	 * 75%.
	 */
	public static final String TITLE_2 = "x";
	public static final String TITLE_3 = "10rpm";
	public static final String TITLE_4 = "rpm";

	/**
	 * Layout sizes derived in resetParm from mRect_Width and mRect_Height; Init runs resetParm
	 * again, so values assigned elsewhere get overwritten.
	 */
	private float mInterval;
	private float mTitle_Space_Height;
	private float mBottom_Space_Height;
	private float mTitle_Font_Size;
	private float mRoundAngle;
	private int mType;
	/**
	 * mProgress sets the fill height; mProgress2 and mProgress3 are only shown as text.
	 */
	private int mProgress = 0;
	private int mProgress2 = 0;
	private int mProgress3 = 0;

	private float mPoint_Line_thickness;
	private float mPoint_Font_Size;

	private float mResult_Font_Size;
	private float mResult_thickness;
	private float mProgress_Font_Size;
	private float mProgress_thickness;
	private float mProgress2_Font_Size;
	private float mProgress2_thickness;
	private float mRevx_thickness;
	/**
	 * Left margin before the bar. onMeasure adds it on both sides, and for types 0 and 1 it holds
	 * the point values drawn at x 0.
	 */
	private float mRect_Start_X;

	private String mResult = "";
	private int mRevx = 0;
	private int mMode = AUTO_MODE;
	private String mTitle = "";

	/**
	 * Scale limits set by findMin and findMax from the point values; these defaults hold only
	 * until Init or SetPoints runs.
	 */
	private int mScale_MIN = 0;
	private int mScale_MAX = 999;

	/**
	 * Must hold only PosPoint instances and at least one of them, since findMin, findMax and
	 * onDraw cast and read get(0); type 2 also reads get(2), so it needs three. The caller's list
	 * reference is stored as is.
	 */
	List<Object> mPoints = new ArrayList<Object>();
	/**
	 * When true, values are measured downward from the title strip instead of upward from the
	 * bottom margin.
	 */
	private boolean mIsReverse = false;

	/**
	 * Default size used by the constructors until Init replaces it.
	 */
	private float mRect_Width = 220;
	private float mRect_Height = 500;

	/**
	 * Result_Font_Percentage scales the result font and outline in resetParm; Result_Y_Percentage
	 * multiplies the whole baseline y of the result and progress texts in onDraw.
	 */
	private float mResult_Font_Percentage = 1;
	private float mResult_Y_Percentage = 1;

	/**
	 * resetParm runs here with the default 220 by 500 size, an empty title and type 0, so the view
	 * can be measured before Init.
	 */
	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true); // just in case if not already
		resetParm();
	}

	public ProgressBar(Context context) {
		super(context);
		setFocusable(true); // just in case if not already
		resetParm();
	}

	/**
	 * Order matters: resetParm reads mType and mTitle, so they are assigned first, and findMin and
	 * findMax read mPoints, so they run after it is stored.
	 */
	public void Init(float Rect_Width, float Rect_Height, String Title, float Result_Font_Percentage, float Result_Y_Percentage, int Type, boolean Reverse, List<Object> Points) {
		mRect_Width = Rect_Width;
		mRect_Height = Rect_Height;
		mTitle = Title;
		mResult_Font_Percentage = Result_Font_Percentage;
		mResult_Y_Percentage = Result_Y_Percentage;
		mType = Type;
		mPoints = Points;
		mIsReverse = Reverse;
		resetParm();
		findMin();
		findMax();
		invalidate();
	}

	private void resetParm() {
		mInterval = mRect_Width * (float) 0.1;
		mTitle_Space_Height = mRect_Height * (float) 0.08;
		mTitle_Font_Size = mRect_Height * (float) 0.055;
		// Type 1 shrinks its title font to 80%, which is 22 for a 500 high bar.
		if (mType == 1) mTitle_Font_Size = mTitle_Font_Size * (float) 0.8;
		mBottom_Space_Height = mRect_Height * (float) 0.05;
		mRoundAngle = mRect_Width * (float) 0.1;
		mPoint_Line_thickness = mRect_Height * (float) 0.005;
		mPoint_Font_Size = mRect_Height * (float) 0.042;
		mResult_Font_Size = mRect_Width * (float) 1.3;
		mProgress_Font_Size = mResult_Font_Size * (float) 0.3;
		mProgress2_Font_Size = mProgress_Font_Size * (float) 0.6;
		mResult_thickness = mPoint_Line_thickness * (float)1.5;
		mProgress_thickness = mResult_thickness * (float) 0.5;
		mProgress2_thickness = mProgress_thickness * (float) 0.6;
		mRevx_thickness = mPoint_Line_thickness * (float) 5;

		Paint paint = new Paint();
		paint.setTextSize(mTitle_Font_Size);
		float wordWidth = paint.measureText(mTitle);
		// A title wider than the bar gets a side margin so it fits centered, and any other none.
		// Types 0 and 1 override that margin below.
		mRect_Start_X = 0;
		if (wordWidth > mRect_Width) {
			mRect_Start_X = (wordWidth - mRect_Width) / 2;
		}
		// Types 0 and 1 print point values at x 0, so their margin becomes the width of three
		// digits at the point font and replaces the title-based margin.
		paint.setTextSize(mPoint_Font_Size);
		wordWidth = paint.measureText("999");
		switch (mType) {
		case 0:
		case 1:
			mRect_Start_X = wordWidth;
			break;
		}
		// Applied last so the percentage scales only the result text, not the progress fonts
		// already derived from the unscaled result size.
		mResult_Font_Size = mResult_Font_Size * mResult_Font_Percentage;
		mResult_thickness = mResult_thickness * mResult_Font_Percentage;
	}

	/**
	 * Leaves mProgress3 and mRevx at their previous values.
	 */
	public void SetProgress(int progress, int progress2, String result) {
		mProgress = progress;
		mProgress2 = progress2;
		mResult = result;
		invalidate();
	}

	public void SetProgress(int progress, int progress2, int progress3, String result) {
		mProgress = progress;
		mProgress2 = progress2;
		mProgress3 = progress3;
		mResult = result;
		invalidate();
	}

	/**
	 * mRevx positions the X band, which only type 1 draws.
	 */
	public void SetProgress(int progress, int progress2, String result, int revx) {
		mProgress = progress;
		mProgress2 = progress2;
		mResult = result;
		mRevx = revx;
		invalidate();
	}

	public void SetMode(int mode) {
		mMode = mode;
		invalidate();
	}

	public List<Object> GetPoints() {
		return mPoints;
	}

	/**
	 * Recomputes the scale from the new list, which must not be empty.
	 */
	public void SetPoints(List<Object> Points) {
		mPoints = Points;
		findMin();
		findMax();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's constraints and asks for the bar width plus the side margin on each
		// side, by the full bar height, truncated to int.
		setMeasuredDimension((int) (mRect_Width + mRect_Start_X * 2), (int) mRect_Height);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		// One Paint is reused for all the drawing below, so each section sets its color, size or
		// shader first, and the shader is cleared after each gradient so later text is drawn in
		// plain color.
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		paint.setColor(getResources().getColor(R.color.title_color));
		paint.setTextSize(mTitle_Font_Size);
		float wordWidth = paint.measureText(mTitle);
		FontMetrics fontMetrics = paint.getFontMetrics();
		// Half of ascent plus descent is the negative offset from baseline to glyph center, so a
		// baseline of y minus textY centers the text on y. With ascent -20 and descent 5, textY is
		// -7.5, and text for y 20 sits on baseline 27.5.
		float textY = (fontMetrics.ascent + fontMetrics.descent) / 2;
		// Type 1 left-aligns the title at x 0 and places each suffix at the summed width of the
		// text before it; wordWidth was measured at the full title size.
		if (mType == 1) {
			canvas.drawText(mTitle, 0, mTitle_Space_Height / 2 - textY, paint);
			paint.setTextSize(mTitle_Font_Size * (float) 0.6);
			float wordWidth_Title_2 = paint.measureText(TITLE_2);
			canvas.drawText(TITLE_2, wordWidth, mTitle_Space_Height / 2 - textY, paint);
			paint.setTextSize(mTitle_Font_Size * (float) 0.75);
			canvas.drawText(TITLE_3, wordWidth + wordWidth_Title_2, mTitle_Space_Height / 2 - textY, paint);
		} else {
			canvas.drawText(mTitle, (mRect_Width - wordWidth) / 2 + mRect_Start_X, mTitle_Space_Height / 2 - textY, paint);
		}

		//bar(empty)
		RectF rect_Bg = new RectF(mRect_Start_X, mTitle_Space_Height, mRect_Start_X + mRect_Width, mRect_Height - mBottom_Space_Height);
		// The empty bar uses a vertical gradient from the top color to the bottom color over the
		// first 30% of the canvas height.
		Shader shader_bg = new LinearGradient(0, 0, 0, canvas.getHeight(), new int[] { getResources().getColor(R.color.backgroundtop), getResources().getColor(R.color.backgroundbottom) }, new float[] { 0, 0.3f }, TileMode.REPEAT);
		paint.setShader(shader_bg);
		canvas.drawRoundRect(rect_Bg, 0, 0, paint);
		paint.setShader(null);

		//bar(value)
		float height = (mRect_Height - mTitle_Space_Height - mBottom_Space_Height) / (mScale_MAX - mScale_MIN) * (mProgress - mScale_MIN);
		// Fill height is the progress share of the scale span times the usable height: with a 435
		// high area, scale 0 to 999 and progress 500 it is about 217.7. zero_Y is the y of value
		// 0, so for scale -100 to 300 it is 40 + 435 / 400 * 300 = 366.25.
		float zero_Y = mTitle_Space_Height + (mRect_Height - mTitle_Space_Height - mBottom_Space_Height) / (mScale_MAX - mScale_MIN) * mScale_MAX;
		if (height < 0) height = 0;
		if (height > mRect_Height - mTitle_Space_Height - mBottom_Space_Height) height = mRect_Height - mTitle_Space_Height - mBottom_Space_Height;
		// Type 2 measures from the zero line. Positive progress uses the span above it and is
		// capped at the first point's value; negative progress uses the span below and is held at
		// or above the third point's value, giving a negative height.
		if (mType == 2) {
			int maxi = ((PosPoint) mPoints.get(0)).Value;
			int mini = ((PosPoint) mPoints.get(2)).Value;
			if (mProgress > 0) {
				height = ((zero_Y - mTitle_Space_Height) / mScale_MAX) * (mProgress <= maxi ? mProgress : maxi);
			} else if (mProgress < 0) {
				height = ((mRect_Height - mBottom_Space_Height - zero_Y) / Math.abs(mScale_MIN)) * (mProgress >= mini ? mProgress : mini);
			} else
				height = 0;
		}
		float weight = mRect_Width - (mInterval * 2);
		float progress_Y1 = mRect_Height - mBottom_Space_Height - height;
		// In reverse, the top edge moves down from the title strip as progress grows, so the
		// rectangle down to the bottom margin shrinks.
		if (mIsReverse) {
			progress_Y1 = mTitle_Space_Height + height;
		}
		if (mType == 2) {
			progress_Y1 = zero_Y - height;
		}
		// Keeps the fill edge inside the bar area whichever branch set it.
		if (progress_Y1 < mTitle_Space_Height) progress_Y1 = mTitle_Space_Height;
		if (progress_Y1 > mRect_Height - mBottom_Space_Height) progress_Y1 = mRect_Height - mBottom_Space_Height;

		float progress_Y_bottom = mRect_Height - mBottom_Space_Height;
		if (mType == 2) {
			progress_Y_bottom = zero_Y;
		}

		RectF rectF_Progress = new RectF(mRect_Start_X + mInterval, progress_Y1, mRect_Start_X + mInterval + weight, progress_Y_bottom);
		// For negative type 2 progress the edge lies below the zero line, so top and bottom are
		// swapped to keep the RectF ordered.
		if (mType == 2 && mProgress < 0) {
			rectF_Progress = new RectF(mRect_Start_X + mInterval, progress_Y_bottom, mRect_Start_X + mInterval + weight, progress_Y1);
		}

		int[] colorShaderp;
		switch (mMode) {
		case AUTO_MODE:
			colorShaderp = new int[] { getResources().getColor(R.color.color_bar_auto_1), getResources().getColor(R.color.color_bar_auto_2), getResources().getColor(R.color.color_bar_auto_3), getResources().getColor(R.color.color_bar_auto_4) };
			break;
		case LAUNCH_MODE:
			colorShaderp = new int[] { getResources().getColor(R.color.color_bar_lounch_1), getResources().getColor(R.color.color_bar_lounch_2), getResources().getColor(R.color.color_bar_lounch_3), getResources().getColor(R.color.color_bar_lounch_4) };
			break;
		case MAINTEN_MODE:
			colorShaderp = new int[] { getResources().getColor(R.color.color_bar_maint_1), getResources().getColor(R.color.color_bar_maint_2), getResources().getColor(R.color.color_bar_maint_3), getResources().getColor(R.color.color_bar_maint_4) };
			break;
		default:
			colorShaderp = new int[] { getResources().getColor(R.color.color_bar_auto_1), getResources().getColor(R.color.color_bar_auto_2), getResources().getColor(R.color.color_bar_auto_3), getResources().getColor(R.color.color_bar_auto_4) };
			break;
		}
		// Both y values are equal, so the gradient runs horizontally across the fill width, with
		// the four mode colors placed at 1%, 15%, 55% and 95%.
		Shader shader2 = new LinearGradient(mRect_Start_X + mInterval, mRect_Height, mRect_Start_X + mInterval + weight, mRect_Height, colorShaderp, new float[] { 0.01f, 0.15f, 0.55f, 0.95f }, TileMode.REPEAT);
		paint.setShader(shader2);

		canvas.drawRect(rectF_Progress, paint);

		// A second rectangle covers the lower half of the filled part and is drawn again with the
		// same gradient; in reverse the filled part is the usable height minus height, so half of
		// that is used.
		float trans_Y1 = progress_Y_bottom - height / 2;
		if (mIsReverse) {
			trans_Y1 = progress_Y_bottom - ((mRect_Height - mTitle_Space_Height - mBottom_Space_Height - height) / 2);
		}
		if (mType != 2 && trans_Y1 > progress_Y_bottom) {
			trans_Y1 = progress_Y_bottom;
		}

		RectF rectF_trans = new RectF(mRect_Start_X + mInterval, trans_Y1, mRect_Start_X + mInterval + weight, progress_Y_bottom);
		// Swapped like the fill rectangle when type 2 progress is negative.
		if (mType == 2 && mProgress < 0) {
			rectF_trans = new RectF(mRect_Start_X + mInterval, progress_Y_bottom, mRect_Start_X + mInterval + weight, trans_Y1);
		}
		canvas.drawRect(rectF_trans, paint);
		paint.setShader(null);

		//POINT LINE
		paint.setStrokeWidth(mPoint_Line_thickness);
		paint.setStyle(Style.FILL);

		// Each point draws a marker line across the full bar at its value, mapped like the fill,
		// with its bracketed name and, for types 0 and 1, its value at x 0 in the left margin; an
		// empty name gives an empty label.
		for (int i = 0; i < mPoints.size(); i++) {
			PosPoint posP = (PosPoint) mPoints.get(i);
			String name = "";
			if (!"".equals(posP.Name)) {
				name = "[" + posP.Name + "]";
			}
			int value = posP.Value;

			paint.setColor(getResources().getColor(R.color.point_line_color));
			float point_height = ((mRect_Height - mTitle_Space_Height - mBottom_Space_Height) / (mScale_MAX - mScale_MIN)) * (value - mScale_MIN);
			float point_Y1 = mRect_Height - mBottom_Space_Height - point_height;
			if (mIsReverse) {
				point_Y1 = mTitle_Space_Height + point_height;
			}
			canvas.drawLine(mRect_Start_X, point_Y1, mRect_Start_X + mRect_Width, point_Y1, paint);

			paint.setColor(Color.WHITE);
			paint.setTextSize(mPoint_Font_Size);
			paint.setFakeBoldText(false);
			wordWidth = paint.measureText(name);
			fontMetrics = paint.getFontMetrics();
			textY = (fontMetrics.ascent + fontMetrics.descent) / 2;
			float text_x_Name = mRect_Start_X;
			// Types 0 and 1 start the name just right of the value margin; type 2 centers it over
			// the bar.
			if (mType == 0 || mType == 1) {
				text_x_Name = text_x_Name * (float) 1.1;
			} else if (mType == 2) {
				text_x_Name = text_x_Name + ((mRect_Width - wordWidth) / 2);
			}
			if (mType != 1 || posP.Name.equals("0") != true) {	//[X]"0"は表示しない
				canvas.drawText(name, text_x_Name, point_Y1 - textY, paint);
			}

			if (mType == 0 || mType == 1) {
				float text_x_Value = 0;
				canvas.drawText(String.valueOf(value), text_x_Value, point_Y1 - textY, paint);
			}
		}

		//MODE LINE(X)
		if (mType == 1) {
			// Type 1 adds a band mRevx_thickness high, centered on the y of mRevx and labeled in
			// green with "[X]" and its value, at the same x positions as the point labels.
			String name = "[X]";

			paint.setColor(getResources().getColor(R.color.revx_line_color));
			float point_height = ((mRect_Height - mTitle_Space_Height - mBottom_Space_Height) / (mScale_MAX - mScale_MIN)) * (mRevx - mScale_MIN);
			float point_Y1 = mRect_Height - mBottom_Space_Height - point_height;
			if (mIsReverse) {
				point_Y1 = mTitle_Space_Height + point_height;
			}
			canvas.drawRect(mRect_Start_X, point_Y1 - mRevx_thickness / 2, mRect_Start_X + mRect_Width, point_Y1 + mRevx_thickness / 2, paint);
			paint.setColor(Color.GREEN);
			paint.setTextSize(mPoint_Font_Size * (float) 1.1);
			paint.setFakeBoldText(false);
			wordWidth = paint.measureText(name);
			fontMetrics = paint.getFontMetrics();
			textY = (fontMetrics.ascent + fontMetrics.descent) / 2;
			float text_x_Name = mRect_Start_X * (float) 1.1;
			canvas.drawText(name, text_x_Name, point_Y1 - textY, paint);

			float text_x_Value = 0;
			canvas.drawText(String.valueOf(mRevx), text_x_Value, point_Y1 - textY, paint);
		}

		//RESULT(縁取り)
		paint.setColor(Color.WHITE);
		// The text is outlined by eight white copies offset by mResult_thickness in every
		// direction, then the black text on top. The percentage scales the whole centered
		// baseline: with height 500, textY -40 and 0.8, result_Y is (250 + 40) * 0.8 = 232.
		paint.setTextSize(mResult_Font_Size);
		wordWidth = paint.measureText(mResult);
		fontMetrics = paint.getFontMetrics();
		textY = (fontMetrics.ascent + fontMetrics.descent) / 2;
		float result_X = mRect_Start_X + (mRect_Width - wordWidth) / 2;
		float result_Y = (mRect_Height / 2 - textY) * mResult_Y_Percentage;
		canvas.drawText(mResult, result_X + mResult_thickness, result_Y, paint);
		canvas.drawText(mResult, result_X - mResult_thickness, result_Y, paint);
		canvas.drawText(mResult, result_X, result_Y + mResult_thickness, paint);
		canvas.drawText(mResult, result_X, result_Y - mResult_thickness, paint);
		canvas.drawText(mResult, result_X + mResult_thickness, result_Y + mResult_thickness, paint);
		canvas.drawText(mResult, result_X - mResult_thickness, result_Y + mResult_thickness, paint);
		canvas.drawText(mResult, result_X + mResult_thickness, result_Y - mResult_thickness, paint);
		canvas.drawText(mResult, result_X - mResult_thickness, result_Y - mResult_thickness, paint);
		paint.setColor(Color.BLACK);
		canvas.drawText(mResult, result_X, result_Y, paint);

		//PROGRESS(縁取り)
		if (mType == 0) {
			// Type 0 shows mProgress at 71% of the height and the P and G pair at 81%, both
			// outlined like the result but with their own thicknesses.
			paint.setColor(Color.WHITE);
			paint.setTextSize(mProgress_Font_Size);
			wordWidth = paint.measureText(String.valueOf(mProgress));
			fontMetrics = paint.getFontMetrics();
			textY = (fontMetrics.ascent + fontMetrics.descent) / 2;
			float r_p_x = mRect_Start_X + (mRect_Width - wordWidth) / 2;
			float r_p_y = (mRect_Height * (float) 0.71 - textY) * mResult_Y_Percentage;
			canvas.drawText(String.valueOf(mProgress), r_p_x + mProgress_thickness, r_p_y, paint);
			canvas.drawText(String.valueOf(mProgress), r_p_x - mProgress_thickness, r_p_y, paint);
			canvas.drawText(String.valueOf(mProgress), r_p_x, r_p_y + mProgress_thickness, paint);
			canvas.drawText(String.valueOf(mProgress), r_p_x, r_p_y - mProgress_thickness, paint);
			canvas.drawText(String.valueOf(mProgress), r_p_x + mProgress_thickness, r_p_y + mProgress_thickness, paint);
			canvas.drawText(String.valueOf(mProgress), r_p_x - mProgress_thickness, r_p_y + mProgress_thickness, paint);
			canvas.drawText(String.valueOf(mProgress), r_p_x + mProgress_thickness, r_p_y - mProgress_thickness, paint);
			canvas.drawText(String.valueOf(mProgress), r_p_x - mProgress_thickness, r_p_y - mProgress_thickness, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(mProgress), r_p_x, r_p_y, paint);

			//PROGRESS2(縁取り)
			String sProgress2 = "(P" + String.valueOf(mProgress2) + "/G" + String.valueOf(mProgress3) + ")";
			paint.setColor(Color.WHITE);
			paint.setTextSize(mProgress2_Font_Size);
			wordWidth = paint.measureText(sProgress2);
			fontMetrics = paint.getFontMetrics();
			textY = (fontMetrics.ascent + fontMetrics.descent) / 2;
			r_p_x = mRect_Start_X + (mRect_Width - wordWidth) / 2;
			r_p_y = (mRect_Height * (float) 0.81 - textY) * mResult_Y_Percentage;
			canvas.drawText(sProgress2, r_p_x + mProgress2_thickness, r_p_y, paint);
			canvas.drawText(sProgress2, r_p_x - mProgress2_thickness, r_p_y, paint);
			canvas.drawText(sProgress2, r_p_x, r_p_y + mProgress2_thickness, paint);
			canvas.drawText(sProgress2, r_p_x, r_p_y - mProgress2_thickness, paint);
			canvas.drawText(sProgress2, r_p_x + mProgress2_thickness, r_p_y + mProgress2_thickness, paint);
			canvas.drawText(sProgress2, r_p_x - mProgress2_thickness, r_p_y + mProgress2_thickness, paint);
			canvas.drawText(sProgress2, r_p_x + mProgress2_thickness, r_p_y - mProgress2_thickness, paint);
			canvas.drawText(sProgress2, r_p_x - mProgress2_thickness, r_p_y - mProgress2_thickness, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(sProgress2, r_p_x, r_p_y, paint);

		}
		// Type 1 shows only mProgress2 in parentheses, at 60% of the height and 1.4 times the
		// second progress font.
		if (mType == 1) {
			String sProgress2 = "(" + String.valueOf(mProgress2) + ")";
			paint.setColor(Color.WHITE);
			paint.setTextSize(mProgress2_Font_Size * (float) 1.4);
			wordWidth = paint.measureText(sProgress2);
			fontMetrics = paint.getFontMetrics();
			textY = (fontMetrics.ascent + fontMetrics.descent) / 2;
			float r_p_x = mRect_Start_X + (mRect_Width - wordWidth) / 2;
			float r_p_y = (mRect_Height * (float) 0.6 - textY) * mResult_Y_Percentage;
			canvas.drawText(sProgress2, r_p_x + mProgress2_thickness, r_p_y, paint);
			canvas.drawText(sProgress2, r_p_x - mProgress2_thickness, r_p_y, paint);
			canvas.drawText(sProgress2, r_p_x, r_p_y + mProgress2_thickness, paint);
			canvas.drawText(sProgress2, r_p_x, r_p_y - mProgress2_thickness, paint);
			canvas.drawText(sProgress2, r_p_x + mProgress2_thickness, r_p_y + mProgress2_thickness, paint);
			canvas.drawText(sProgress2, r_p_x - mProgress2_thickness, r_p_y + mProgress2_thickness, paint);
			canvas.drawText(sProgress2, r_p_x + mProgress2_thickness, r_p_y - mProgress2_thickness, paint);
			canvas.drawText(sProgress2, r_p_x - mProgress2_thickness, r_p_y - mProgress2_thickness, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(sProgress2, r_p_x, r_p_y, paint);
		}
	}

	/**
	 * Linear scan for the smallest point value, which becomes the bottom of the scale; get(0)
	 * throws on an empty list.
	 */
	private void findMin() {
		int nMin = ((PosPoint) mPoints.get(0)).Value;
		for (int k = 1; k < mPoints.size(); k++) {
			if (((PosPoint) mPoints.get(k)).Value < nMin)
				nMin = ((PosPoint) mPoints.get(k)).Value;
		}
		mScale_MIN = nMin;
	}

	/**
	 * Same scan for the largest value, which becomes the top of the scale.
	 */
	private void findMax() {
		int nMax = ((PosPoint) mPoints.get(0)).Value;
		for (int k = 1; k < mPoints.size(); k++) {
			if (((PosPoint) mPoints.get(k)).Value > nMax)
				nMax = ((PosPoint) mPoints.get(k)).Value;
		}
		mScale_MAX = nMax;
	}

	@SuppressWarnings("unused")
	private void writeShadowText(Canvas canvas, float x, float y, float textsize, String text) {
		// Outlines with its own Paint, using four offsets of mResult_thickness rather than the
		// eight used in onDraw, then draws black text on top.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textsize);

		canvas.drawText(text, x + mResult_thickness, y, paint);
		canvas.drawText(text, x - mResult_thickness, y, paint);
		canvas.drawText(text, x, y + mResult_thickness, paint);
		canvas.drawText(text, x, y - mResult_thickness, paint);

		paint.setColor(Color.BLACK);
		canvas.drawText(text, x, y, paint);
	}
}
