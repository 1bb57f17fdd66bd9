/*
 * Draws a two-position slide switch on a canvas and turns touch drags into an on/off state. Init
 * must run before the view is measured or drawn, because it derives every size (slider, borders,
 * corner radius, font) from the given width and height. Touch handling writes OnSlip and NowX, and
 * onDraw reads them with NowChoose to place the slider. reDraw and IsEnable set state from outside
 * and force a repaint. While disabled, touches are swallowed and a lock overlay with its own text
 * covers the switch, and the listener hears only of releases that flip the state.
 */
package dfr.jp.ActiveClutch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import dfr.jp.ActiveClutch2.R;

public class SlipButton extends View implements View.OnTouchListener
{
	/**
	 * NowChoose is the settled state (true means the right side, label two); OnSlip is true from a
	 * press inside the box until its release or cancel.
	 */
	private boolean NowChoose = false;
	private boolean OnSlip    = false;
	
	private float DownX, NowX;
	
	/**
	 * Only the width and height have defaults; the other sizes stay zero until Init runs.
	 */
	private float mSlip_Width, mRect_Width = 350;
	private float mSlip_Height, mRect_Height = 100;
	private float mInterval_up,mInterval_left;
	
	private float mRect_Start_X=0,mRect_Start_Y=0;
	private float mBorder_thickness_shadow,mBorder_thickness_slip,mBorder_thickness_out;			
	private float mRoundAngle;
	
	private String mText1,mText2;
	
	private float mText_Font_size;
	
	/**
	 * Read only when isChgLsnOn is set, and SetOnChangedListener assigns it at the same moment, so
	 * it is never read before assignment.
	 */
	private OnChangedListener ChgLsn;
	
	private boolean isChgLsnOn = false;
	
	private boolean mIsEnable = false;
	private String mTextLocked = "NO CONNECT";
	public SlipButton(Context context) {
		super(context);
		setOnTouchListener(this);
	}
	
	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);

	}
	
	/**
	 * Every size is a fraction of the box. For 350 x 100: slider 157.5 x 75, left inset (175 -
	 * 157.5)/2 = 8.75 so the slider is centred in its half, top inset 12.5, borders 5 and 2,
	 * corner radius 10, font 20.
	 */
	public void Init(float width, float height, String Text1, String Text2)
	{
		mRect_Width  = width;
		mRect_Height = height;
		
		mSlip_Width  = mRect_Width * 0.45f;
		mSlip_Height = mRect_Height * 0.75f;
		
		mInterval_left = (mRect_Width/2 - mSlip_Width)/2;
		mInterval_up = (mRect_Height - mSlip_Height)/2;
		
		mBorder_thickness_shadow = mRect_Height * 0.05f;
		mBorder_thickness_out =  mRect_Height * 0.02f;
		mBorder_thickness_slip =  mSlip_Width * 0.01f;
		
		mRoundAngle = mRect_Height * 0.10f;
		
		mText1 = Text1;
		mText2 = Text2;

		mText_Font_size = mRect_Height * 0.2f;
	}
	
	public void reDraw(boolean Choose)
	{
		NowChoose = Choose;
		invalidate();
	}
	
	public void IsEnable(boolean Enable)
	{
		mIsEnable = Enable;
		invalidate();
	}
	
	/**
	 * Ignores the parent's measure specs and reports the box size set by Init, so layout
	 * parameters cannot stretch it.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (mRect_Width + 2*mRect_Start_X), (int) mRect_Height);
    }
	
	@SuppressLint("DrawAllocation") protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		float Slip_RectLeft;

		// Layers are painted back to front: black outline, gradient shadow ring inset by the outer
		// border, inner background inset by both borders, then slider, labels, divider and, when
		// disabled, the lock overlay.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		
		RectF rectBox_outside_border = new RectF(mRect_Start_X , mRect_Start_Y, mRect_Start_X + mRect_Width , mRect_Start_Y + mRect_Height);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectBox_outside_border,   mRoundAngle , mRoundAngle, paint); 
		paint.setStyle(Paint.Style.FILL);

		RectF rectBox_shadow = new RectF(mRect_Start_X + mBorder_thickness_out , mRect_Start_Y + mBorder_thickness_out, 
				mRect_Start_X + mRect_Width - mBorder_thickness_out, 
				mRect_Start_Y + mRect_Height - mBorder_thickness_out);
		
		Shader shader_shadow = new LinearGradient(mRect_Start_X , mRect_Start_Y,mRect_Start_X + mRect_Width,mRect_Start_Y + mRect_Height,new int[]{getResources().getColor(R.color.sborder_dark),getResources().getColor(R.color.sborder_light)},null,Shader.TileMode.CLAMP);
		paint.setShader(shader_shadow);
		
		canvas.drawRoundRect(rectBox_shadow,   mRoundAngle ,mRoundAngle, paint); 
		
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		
		RectF rectBox_inside = new RectF(mRect_Start_X + mBorder_thickness_out + mBorder_thickness_shadow , 
				mRect_Start_Y + mBorder_thickness_out + mBorder_thickness_shadow,
				mRect_Start_X + mRect_Width - mBorder_thickness_out - mBorder_thickness_shadow, 
				mRect_Start_Y + mRect_Height - mBorder_thickness_out - mBorder_thickness_shadow);
		paint.setColor(getResources().getColor(R.color.sbox_bg));
		canvas.drawRoundRect(rectBox_inside,  mRoundAngle,mRoundAngle, paint); 

		// While dragging, the slider is centred under the finger: with NowX 100 and slider width
		// 157.5 its left edge is 21.25.
		if (OnSlip)//是否在滑动状态,
		{
			if (NowX >= mRect_Width)//是否划出指定范围,不能让滑块跟随触屏移动
				Slip_RectLeft = mRect_Width - mSlip_Width/2;//靠最右边
			else
				Slip_RectLeft = NowX - mSlip_Width/2;//中间滑动
		}
		else//非滑动状态
		{
			if (NowChoose)//根据现在的开关状态设置滑块位置
				Slip_RectLeft = (mRect_Width - mSlip_Width);//在右边
			else
				Slip_RectLeft = mRect_Start_X;//在左边
		}
		
		//对滑块位置进行异常判断
		if (Slip_RectLeft < 0)
			Slip_RectLeft = mRect_Start_X;
		else if (Slip_RectLeft > (mRect_Width - mSlip_Width))
			Slip_RectLeft = (mRect_Width - mSlip_Width);
			

		//滑动按钮
		paint.setStyle(Paint.Style.FILL);
		// The preceding checks keep the slider inside the track, so a finger past either end pins
		// it at 0 or at width minus slider width (192.5 for the example sizes).
		paint.setColor(Color.YELLOW);
		float leftboder = Slip_RectLeft + mInterval_left;
		// When pinned right, both edges are measured from the box's right end so the slider keeps
		// the same inset as on the left; a 350 box gives 201.25 to 341.25.
		if(Slip_RectLeft == (mRect_Width - mSlip_Width))leftboder = mRect_Start_X + mRect_Width + mInterval_left - mSlip_Width;
		float rightboder = Slip_RectLeft + mSlip_Width - mInterval_left;
		if(Slip_RectLeft == (mRect_Width - mSlip_Width))rightboder = mRect_Start_X + mRect_Width - mInterval_left;
		RectF rectSlipe_border = new RectF(leftboder,
				mRect_Start_Y  + mInterval_up,
				rightboder, 
				mRect_Start_Y + mSlip_Height + mInterval_up);
		canvas.drawRoundRect(rectSlipe_border, mRoundAngle, mRoundAngle, paint);
		
		paint.setStyle(Paint.Style.FILL);
		
		RectF rectSlip_inside = new RectF(leftboder + mBorder_thickness_slip, 
				mRect_Start_Y + mInterval_up + mBorder_thickness_slip,
				rightboder - mBorder_thickness_slip, 
				mRect_Start_Y  + mSlip_Height + mInterval_up - mBorder_thickness_slip);
		// Vertical gradient over the slider height: light at the top, flat middle from 20 to 30
		// percent, dark by 95 percent.
		int[] colors=new int[4];
		colors[0] = getResources().getColor(R.color.sbtn_light);
		colors[1] = getResources().getColor(R.color.sbtn_middle);
		colors[2] = getResources().getColor(R.color.sbtn_middle);
		colors[3] = getResources().getColor(R.color.sbtn_dark);
		Shader shader_slipBtn = new LinearGradient(0,mRect_Start_Y + mInterval_up,0,mRect_Start_Y + mSlip_Height + mInterval_up,colors,new float[]{0f,0.20f,0.30f,0.95f},Shader.TileMode.REPEAT);
		paint.setShader(shader_slipBtn);
		canvas.drawRoundRect(rectSlip_inside, mRoundAngle, mRoundAngle, paint);
		paint.setShader(null);
		
		//画按钮名称
		paint.setTextSize(mText_Font_size);
		paint.setFakeBoldText(true);
		// A label is white only when the slider rests fully at its end, so both labels are grey
		// mid-drag.
		if (Slip_RectLeft == mRect_Start_X)
			paint.setColor(Color.WHITE);
		else
			paint.setColor(Color.GRAY);
		float x = paint.measureText(mText1);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so subtracting half of ascent plus descent from the centre line puts
		// the text's vertical middle on that line.
		float y = (fm.ascent+fm.descent)/2;
		canvas.drawText(mText1,
				mRect_Start_X + (mSlip_Width-x)/2,
				mRect_Start_Y + mRect_Height/2 - y,
				paint);
		
		x = paint.measureText(mText2);
		fm = paint.getFontMetrics();
		y = (fm.ascent+fm.descent)/2;
		
		if (Slip_RectLeft == (mRect_Width - mSlip_Width))
			paint.setColor(Color.WHITE);
		else
			paint.setColor(Color.GRAY);
		// Centred in the right slider-width strip, mirroring the left label.
		canvas.drawText(mText2,
				mRect_Start_X + mRect_Width - (mSlip_Width-x)/2 - x,
				mRect_Start_Y + mRect_Height/2 - y,
				paint);
		

		//画分隔线
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth(2);
		canvas.drawLine(mRect_Start_X + mRect_Width/2, 
				mRect_Start_Y + mRect_Height * 0.25f,
				mRect_Start_X + mRect_Width/2, 
				mRect_Start_Y + mRect_Height * 0.75f,
				paint);
		
		if (!mIsEnable)
		{
			paint.setStyle(Paint.Style.FILL);
			
			RectF rectBox_Lockframe = new RectF(mRect_Start_X + mBorder_thickness_out + mBorder_thickness_shadow , 
					mRect_Start_Y + mBorder_thickness_out + mBorder_thickness_shadow,
					mRect_Start_X + mRect_Width - mBorder_thickness_out - mBorder_thickness_shadow, 
					mRect_Start_Y + mRect_Height - mBorder_thickness_out - mBorder_thickness_shadow);
			paint.setColor(getResources().getColor(R.color.sLock_bg));
			canvas.drawRoundRect(rectBox_Lockframe,  mRoundAngle,mRoundAngle, paint); 
			
			paint.setTextSize(mText_Font_size * 1.5f);
			paint.setFakeBoldText(true);
			paint.setColor(Color.WHITE);
			x = paint.measureText(mTextLocked);
			fm = paint.getFontMetrics();
			y = (fm.ascent+fm.descent)/2;
			canvas.drawText(mTextLocked,
					mRect_Start_X + (mRect_Width-x)/2,
					mRect_Start_Y + mRect_Height/2 - y,
					paint);
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// While disabled, every event is consumed without changing state.
		if (!mIsEnable) return true;
		
		switch (event.getAction())//根据动作来执行代码
		{
			case MotionEvent.ACTION_MOVE://滑动，记录位置数据并让UI重画
				NowX = event.getX();
				break;
			case MotionEvent.ACTION_DOWN://按下记录起始坐标
				// Presses outside the box are not consumed and start no slide.
				if (event.getX() > mRect_Width || event.getY() > mRect_Height)
					return false;
				OnSlip = true;
				DownX = event.getX();
				NowX = DownX;
				break;
			case MotionEvent.ACTION_UP://松开，根据位置设置最终状态并把监听器要做的事做了
				OnSlip = false;
				boolean LastChoose = NowChoose;
				// Only the release position decides the state, split at half the width: on a 350
				// box, releasing at 175 or beyond selects the right side, wherever the drag began.
				if (event.getX() >= (mRect_Width/2))//根据滑动后的位置设置开关最终状态
					NowChoose = true;
				else
					NowChoose = false;
				
				// Fires only on an actual change, so dragging back to the same side stays silent.
				if(isChgLsnOn && (LastChoose != NowChoose))
					ChgLsn.OnChanged(NowChoose);
				break;
			case MotionEvent.ACTION_CANCEL://a parent took the gesture: end the slide, keep the state
				OnSlip = false;
				break;
			default:
				break;
		}
		// Each handled event repaints, so the slider follows NowX.
		invalidate();
		return true;
	}
	
	public void SetOnChangedListener(OnChangedListener listener)//设置监听器
	{
		isChgLsnOn = true;
		ChgLsn = listener;
	}
}
