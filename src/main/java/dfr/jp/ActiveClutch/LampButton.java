/*
 * Draws a square lamp: a rounded box with a gradient rim, a black ring and a face that glows in a
 * mode colour when lit, with two lines of centred text. Init stores the size, texts and font
 * sizes, then calls SetMode, which sets the lit colour and, except in NORMAL_MODE, replaces the
 * first text with a mode label. LampSwitch only sets the lit flag and redraws. The view measures
 * itself at the stored size (60 by 60 until Init), whatever the parent asks for.
 */
package dfr.jp.ActiveClutch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import dfr.jp.ActiveClutch2.R;

public class LampButton extends View {
	/**
	 * Any value not listed here is drawn like AUTO_MODE by SetMode.
	 */
	public static final int NORMAL_MODE		=	-1;
	public static final int AUTO_MODE		=	0;
	public static final int LAUNCH_MODE		=	1;
	public static final int MAINTEN_MODE	=	4;

	/**
	 * Each rectangle is inset from the one before: at 60 by 60 the rim spans 0–60, the black ring
	 * 3–57 and the face 5–55.
	 */
	private static final float Border_thickness_out	= 3.0f;
	private static final float Border_thickness_in	= 2.0f;

	private static final float Rect_Start_x		=	0.0f;
	private static final float Rect_Start_y		=	0.0f;

	private float mRect_Width	=	60.0f;
	private float mRect_Height	=	60.0f;

	private boolean mIsIgnited	=	false;

	/**
	 * Field initializers run after the View constructor, so getResources() is usable here.
	 */
	private int mLamp_Color		=	getResources().getColor(R.color.lemp_color);

	private String mText1		=	"";
	/**
	 * Text positions are recomputed on every draw, and mText1_y is then the reference for the
	 * second line.
	 */
	private float mText1_x		=	0.0f;
	private float	mText1_y		=	0.0f;
	private float	mText1_Font_Size	=	0.0f;
	/**
	 * Read by onDraw, which shrinks the first text in MAINTEN_MODE.
	 */
	private int mMode;

	private String mText2		=	"";
	private float mText2_x		=	0.0f;
	private float	mText2_y		=	0.0f;
	private float	mText2_Font_Size	=	0.0f;

	public LampButton(Context context) {super(context);}

    public LampButton(Context context, AttributeSet attrs)
    {
         super(context, attrs);
    }

	public void LampSwitch(boolean isIgnited){
		mIsIgnited	=	isIgnited;
		invalidate();
	}

	/**
	 * Font sizes scale with height: at height 60 with factors 1.0, the first text is 24 and the
	 * second is 12. SetMode runs after text1 is stored, so a mode label can overwrite it.
	 */
	public void Init(float width, float height, String text1, float text1FontPer, String text2, float text2FontPer, int mode){
		mRect_Width		=	width;
		mRect_Height	=	height;

		mText1			=	text1;
		mText2			=	text2;
		mText1_Font_Size=	height * 0.4f * text1FontPer;
		mText2_Font_Size=	height * 0.2f * text2FontPer;

		mIsIgnited		=	false;

		SetMode(mode);

		invalidate();
	}

	public void SetMode(int mode){
		mMode = mode;
		switch(mode){
		case AUTO_MODE:
			mLamp_Color		=	getResources().getColor(R.color.color_bar_auto_4);
			mText1			=	(String) getResources().getText(R.string.button_Mode_Text1_Auto);
			break;
		case LAUNCH_MODE:
			mLamp_Color		=	getResources().getColor(R.color.color_bar_lounch_2);
			mText1			=	(String) getResources().getText(R.string.button_Mode_Text1_Lounch);
			break;
		case MAINTEN_MODE:
			mLamp_Color		=	getResources().getColor(R.color.color_bar_maint_4);
			mText1			=	(String) getResources().getText(R.string.button_Mode_Text1_Mentenance);
			break;
		// Keeps whatever text1 Init stored.
		case NORMAL_MODE:
			mLamp_Color		=	getResources().getColor(R.color.lemp_color);
			break;
		default:
			mLamp_Color		=	getResources().getColor(R.color.color_bar_auto_4);
			mText1			=	(String) getResources().getText(R.string.button_Mode_Text1_Auto);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	   // The measure specs are ignored.
	   setMeasuredDimension(
			(int) (mRect_Width + Rect_Start_x),
			(int) (mRect_Height + Rect_Start_y)
	   );
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(Border_thickness_out);

		RectF rectBox_out_border = new RectF(Rect_Start_x, Rect_Start_y, Rect_Start_x + mRect_Width, Rect_Start_y + mRect_Height);
		Shader shader_outside = new LinearGradient(
				Rect_Start_x, Rect_Start_y,
				Rect_Start_x, (Rect_Start_y + mRect_Height),
				new int[] {getResources().getColor(R.color.box_outside_dark), getResources().getColor(R.color.box_outside_light)}, null, Shader.TileMode.REPEAT);
		paint.setShader(shader_outside);
	    canvas.drawRoundRect(rectBox_out_border, 12, 12, paint);
		// Cleared so the following setColor takes effect, because a Paint with a shader draws the
		// shader instead of its colour.
		paint.setShader(null);

		paint.setStyle(Paint.Style.FILL);
		RectF rectBox_inside_border = new RectF(Rect_Start_x + Border_thickness_out, Rect_Start_y + Border_thickness_out, Rect_Start_x + mRect_Width - Border_thickness_out, Rect_Start_y + mRect_Height - Border_thickness_out);
		paint.setColor(Color.BLACK);
	    canvas.drawRoundRect(rectBox_inside_border, 12, 12, paint);

	    paint.setStyle(Paint.Style.FILL);
		RectF rectBox_inside = new RectF(
				Rect_Start_x + Border_thickness_out + Border_thickness_in,
				Rect_Start_y + Border_thickness_out + Border_thickness_in,
				Rect_Start_x + mRect_Width - Border_thickness_out - Border_thickness_in,
				Rect_Start_y + mRect_Height - Border_thickness_out - Border_thickness_in
				);
		// The lit face is a radial gradient from the centre with a radius of 0.6 of the width, for
		// example 36 at width 60.
		if(mIsIgnited){
			Shader shader_inside_ignited = new RadialGradient(
					Rect_Start_x + mRect_Width / 2, Rect_Start_y + mRect_Height / 2,
					mRect_Width * 0.6f,
					new int[] {mLamp_Color, getResources().getColor(R.color.box_inside_light)}, null, Shader.TileMode.REPEAT);
			paint.setShader(shader_inside_ignited);
		}
		else{
			Shader shader_inside = new LinearGradient(
					Rect_Start_x, Rect_Start_y + Border_thickness_out + Border_thickness_in,
					Rect_Start_x, (Rect_Start_y + mRect_Height - Border_thickness_out - Border_thickness_in),
					new int[] {getResources().getColor(R.color.box_inside_dark), getResources().getColor(R.color.box_inside_light)}, null, Shader.TileMode.REPEAT);
			paint.setShader(shader_inside);
		}
	    canvas.drawRoundRect(rectBox_inside, 12, 12, paint);
	    paint.setShader(null);

		//Drawing Lamp Text
	    paint.setTextSize(mText1_Font_Size);
	    if(mMode==MAINTEN_MODE){
	    	paint.setTextSize(mText1_Font_Size * 0.80f);
	    }
	    paint.setFakeBoldText(true);
		paint.setColor(Color.BLACK);
		float wordWidth_text1	= paint.measureText(mText1);
		// Centres horizontally: a width of 60 and text 30 wide give x = 15.
		mText1_x = Rect_Start_x + (mRect_Width - wordWidth_text1)/2;
		Paint.FontMetrics fm 	=	paint.getFontMetrics();
		// Because ascent is negative, this is minus half the glyph height, and subtracting it puts
		// the text's middle on the 40% line. For example, ascent -20 and descent 5 at height 60
		// give a baseline of 24 + 7.5 = 31.5.
		float wordHeidth_text1	= (fm.ascent + fm.descent)/2;
		mText1_y = Rect_Start_y + mRect_Height * 0.4f - wordHeidth_text1;
		canvas.drawText(mText1, mText1_x, mText1_y, paint );

		//Drawing Lamp Text 2
	    paint.setTextSize(mText2_Font_Size);
	    paint.setFakeBoldText(true);
		paint.setColor(Color.BLACK);
		float wordWidth_text2	= paint.measureText(mText2);
		mText2_x = Rect_Start_x + (mRect_Width - wordWidth_text2)/2;
	    fm 	=	paint.getFontMetrics();
		float wordHeidth_text2	= (fm.ascent + fm.descent)/2;
		// The second line's middle sits 20% of the height below the first line's baseline.
		mText2_y = mText1_y + mRect_Height * 0.2f  - wordHeidth_text2;
		canvas.drawText(mText2, mText2_x, mText2_y, paint );
	}
}
