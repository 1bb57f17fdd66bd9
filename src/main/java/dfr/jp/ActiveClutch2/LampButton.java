/*
 * Draws a fixed-size rounded lamp panel with two centred lines of black text. The panel is stacked
 * as an outer gradient ring, then a black ring, then an inner face. Init sets the size, labels and
 * font sizes, turns the lamp off, and applies a mode through SetMode, which picks the lamp colour
 * and, in every mode except NORMAL_MODE, replaces the first label. LampSwitch chooses whether
 * onDraw fills the face lit, as a radial gradient from the lamp colour, or unlit, as a vertical
 * dark-to-light gradient.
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
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.View;

public class LampButton extends View {
	
	/**
	 * Mode codes for SetMode; any other code is drawn like AUTO_MODE, and MAINTEN_MODE also
	 * shrinks the first label.
	 */
	public static final int AUTO_MODE=0;
	public static final int LAUNCH_MODE=1;
	public static final int NORMAL_MODE=-1;
	public static final int MAINTEN_MODE=4;
	
	private static final float Rect_Start_x=0;
	private static final float Rect_Start_y=0;
	/**
	 * The outer ring shows 3 px of gradient, then a 2 px black ring, before the inner face begins.
	 */
	private static final float Border_thickness_out=3;
	private static final float Border_thickness_in=2;

	private float mRect_Width=60;
	private float mRect_Height=60;
	private boolean mIsIgnited=false;
	private int mLamp_Color=getResources().getColor(R.color.lemp_color);
	private String mText1 ="";
	private float mText1_x=0;
	private float mText1_y=0;
	private float mText1_Font_Size=0;
	private String mText2 ="";
	private float mText2_x=0;
	private float mText2_y=0;
	private float mText2_Font_Size=0;
	/**
	 * Starts at 0, which equals AUTO_MODE, so before Init a call to SetMode(AUTO_MODE) changes
	 * nothing.
	 */
	private int mMode;
	
	public LampButton(Context context) {
		super(context);
	}

	public LampButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void LampSwitch(boolean isIgnited)
	{
		if(mIsIgnited!=isIgnited)
		{
			mIsIgnited=isIgnited;
			invalidate();
		}
	}
	
	/**
	 * Font sizes follow the height only: with height 60, a text1FontPer of 1 gives 24 px and a
	 * text2FontPer of 1.5 gives 18 px.
	 */
	public void Init(float width,float height,String text1,float text1FontPer,String text2,float text2FontPer,int mode)
	{
		mRect_Width=width;
		mRect_Height=height;
		mText1=text1;
		mText2=text2;
		mText1_Font_Size=height*0.40f*text1FontPer ;
		mText2_Font_Size=height*0.20f*text2FontPer ;
		mIsIgnited=false;
		// text1 is set before SetMode, which replaces it in every mode but NORMAL_MODE. SetMode
		// acts only on a change, so mMode is first set to no mode: the mode's colour and label
		// then apply even in the mode the view already has.
		mMode=Integer.MIN_VALUE;
		SetMode(mode);
		invalidate();
	}
	
	/**
	 * Does nothing when the mode is unchanged; otherwise it updates the colour and label and
	 * repaints. The label set here lasts until the next mode change or Init.
	 */
	public void SetMode(int mode)
	{
		if(mode!=mMode)
		{
			mMode=mode;
			switch(mode)
			{
			case NORMAL_MODE:
				mLamp_Color= getResources().getColor(R.color.lemp_color);
				break;
			case AUTO_MODE:
				mLamp_Color= getResources().getColor(R.color.color_bar_auto_4);
				mText1= (String) getResources().getText(R.string.button_Mode_Text1_Auto);
				break;
			case LAUNCH_MODE:
				mLamp_Color= getResources().getColor(R.color.color_bar_lounch_2);
				mText1= (String) getResources().getText(R.string.button_Mode_Text1_Lounch);
				break;
			case MAINTEN_MODE:
				mLamp_Color= getResources().getColor(R.color.color_bar_maint_4);
				mText1= (String) getResources().getText(R.string.button_Mode_Text1_Mentenance);
				break;
			default:
				mLamp_Color= getResources().getColor(R.color.color_bar_auto_4);	
				mText1= (String) getResources().getText(R.string.button_Mode_Text1_Auto);
				break;
			}
			
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs; a size of 60.7 by 60.7 truncates to 60 by 60.
		setMeasuredDimension((int) (Rect_Start_x+mRect_Width),(int) (Rect_Start_y+mRect_Height));
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float wordWidth_text1 = 0;
		float wordWidth_text2 = 0;
		
		FontMetrics fontMetrics=null;
		float wordHeidth_text1 = 0;
		float wordHeidth_text2 = 0;
		
		Paint paint=new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(Border_thickness_out);
		//绘制外部边框
		RectF rectBox_out_border=new RectF(Rect_Start_x,Rect_Start_y,Rect_Start_x+mRect_Width,Rect_Start_y+mRect_Height);
		// Fills the whole rounded box with a top-dark to bottom-light gradient; later shapes cover
		// it, so only its outer 3 px stays visible.
		Shader shader_outside = new LinearGradient(Rect_Start_x, Rect_Start_y, Rect_Start_x, Rect_Start_y+ mRect_Height,new int[] { getResources()
													.getColor(R.color.box_outside_dark),
										getResources().getColor(R.color.box_outside_light) }, null,TileMode.REPEAT);
		paint.setShader(shader_outside);
		canvas.drawRoundRect(rectBox_out_border, 12, 12, paint);
		paint.setShader(null);
		paint.setStyle(Style.FILL);

		
		//绘制内部边框
		RectF rectBox_inside_border=new RectF(Rect_Start_x+Border_thickness_out,Rect_Start_y+Border_thickness_out,Rect_Start_x+mRect_Width-Border_thickness_out,Rect_Start_y+mRect_Height-Border_thickness_out);
		// Black filled box inset 3 px; the next box covers all of it except a 2 px edge.
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectBox_inside_border, 12, 12, paint);
		paint.setStyle(Style.FILL);
		
		//绘制内部背景
		RectF rectBox_inside=new RectF(Rect_Start_x+Border_thickness_out+Border_thickness_in 
				,Rect_Start_y+Border_thickness_out+Border_thickness_in ,Rect_Start_x+mRect_Width-Border_thickness_out-Border_thickness_in
				,Rect_Start_y+mRect_Height-Border_thickness_out-Border_thickness_in);
		Shader shader_inside=null;
		if(mIsIgnited)
		{
			// The radius is 60% of the width: on a 60 by 60 button it is 36 px, and the inner
			// corner at (5,5) lies about 35.4 px from the centre, so the gradient just reaches it.
			shader_inside = new RadialGradient(Rect_Start_x+mRect_Width/2,Rect_Start_y+mRect_Height/2,mRect_Width*0.6f,new int[] { mLamp_Color,
					getResources().getColor(R.color.box_inside_light) }, null,TileMode.REPEAT);
			paint.setShader(shader_inside);
		}
		else
		{
			 shader_inside = new LinearGradient(Rect_Start_x, Rect_Start_y+Border_thickness_out+Border_thickness_in, Rect_Start_x, Rect_Start_y+ mRect_Height-Border_thickness_out-Border_thickness_in,new int[] { getResources()
						.getColor(R.color.box_inside_dark),
			getResources().getColor(R.color.box_inside_light) }, null,TileMode.REPEAT);
			paint.setShader(shader_inside);
		}

		canvas.drawRoundRect(rectBox_inside, 12, 12, paint);
		paint.setShader(null);
		
		//绘制文字
		paint.setTextSize(mText1_Font_Size);
		// The maintenance label is drawn at 80% size, so 24 px becomes 19.2 px.
		if( mMode==MAINTEN_MODE)
		{
			paint .setTextSize(mText1_Font_Size*0.8f);
		}
		paint.setFakeBoldText(true);
		paint.setColor(Color.BLACK);
		wordWidth_text1 = paint.measureText(mText1);
		mText1_x=Rect_Start_x+(mRect_Width-wordWidth_text1)/2;	
		fontMetrics=paint.getFontMetrics();
		// Half of ascent plus descent is negative, so subtracting it puts the text's vertical
		// middle at 40% of the height, which is 24 px on a 60 px button.
		wordHeidth_text1 = (fontMetrics.ascent + fontMetrics.descent) / 2;
		mText1_y=Rect_Start_y+mRect_Height*0.4f-wordHeidth_text1;
		canvas.drawText(mText1, mText1_x, mText1_y, paint);
		
		//绘制下行中文字
		paint.setTextSize(mText2_Font_Size);
		paint.setFakeBoldText(true);
		paint.setColor(Color.BLACK);
		wordWidth_text2 = paint.measureText(mText2);
		mText2_x=Rect_Start_x+(mRect_Width-wordWidth_text2)/2;	
		fontMetrics=paint.getFontMetrics();
		wordHeidth_text2= (fontMetrics.ascent + fontMetrics.descent) / 2;
		// The second line's middle sits 20% of the height below the first line's baseline, so the
		// two lines move together.
		mText2_y=mText1_y+mRect_Height*0.2f-wordHeidth_text2;
		canvas.drawText(mText2, mText2_x, mText2_y, paint);

	}
	
}
