/*
 * A two-position slide switch drawn entirely on a canvas. Init derives every size from a given
 * width and height, onMeasure reports that size, and onDraw paints in layers: frame, gradient
 * shadow, inner box, knob, two labels and a divider. onTouch, registered on the view itself in
 * both constructors, tracks the finger in NowX while OnSlip is set. On release it picks a side and
 * calls the listener only if the choice changed. reDraw and IsEnable set state from outside and
 * repaint; while mIsEnable is false, touches are swallowed and a lock overlay is drawn. Init must
 * run before the first draw, because until then the labels are null and the knob sizes are zero.
 */
package dfr.jp.ActiveClutch2;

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

public class SlipButton extends View implements View.OnTouchListener{
	
	//SlipButtonの初期化に必要な変数
	private float mRect_Width = 350.0f; 		//Viewの実際の描画される横幅
	private float mRect_Start_X = 0.0f; 	//Viewの始点
	private float mRect_Height = 100.0f; 	//Viewの実際の描画される高さ
	private float mRect_Start_Y = 0.0f; 	//Viewの始点
	
	private String mText1;
	private String mText2;
	
	private float mSlip_Width; //スライドボタンの大きさ
	private float mSlip_Height; //スライドボタンの大きさ
	
	private float mBorder_thickness_slip; //スライドの囲い枠の幅

	private float mInterval_left; //スライドのボーダーと左端間の間隔（スライドの幅）
	private float mInterval_up; //スライドのボーダーと上端間の間隔（スライドの高さ）
	
	private float mBorder_thickness_out; //最外枠の枠幅
	private float mBorder_thickness_shadow; //影枠の枠幅
	
	private float mRoundAngle; //角丸めの角度
	
	private float mText_Font_size; //文字フォント
	
	private String mTextLocked = "NO CONNECT";
	
	
	// ボタンが現在選択されているか判断
	private boolean NowChoose = false;
	// ボタンが現在スライド状態か判断
	private boolean OnSlip = false;
	// ダウン時とスライド中のX座標
	private float NowX, DownX;
	// 選択状態変更時のコールバック
	private OnChangedListener ChgLsn;
	//是否有监听事件
	private boolean isChgLsnOn = false;
	//是否有效（是否锁定中）
	private boolean mIsEnable = false;
	
	public SlipButton(Context context) {
		super(context);
		// 「ToggleButton」のスライド状態の変化を取得する。
		this.setOnTouchListener(this);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 「ToggleButton」のスライド状態の変化を取得する。
		this.setOnTouchListener(this);
	}
	
	//初期化处理
	public void Init(float Width,float Height,String st1,String st2){

		// Every other dimension is a fraction of these two, so calling Init again rescales the
		// whole switch. For example, Width 350 and Height 100 give a 157.5 by 75 knob,
		// mInterval_left (175-157.5)/2 = 8.75, mInterval_up 12.5 and a text size of 20.
		this.mRect_Width = Width;
		this.mRect_Height = Height;
		
		//スライドボタンの大きさ
		this.mSlip_Width = mRect_Width*0.45f;
		this.mSlip_Height = mRect_Height*0.75f;
		
		//スライドの囲い枠の幅
		this.mInterval_left = (mRect_Width/2-mSlip_Width)/2;
		this.mInterval_up = (mRect_Height-mSlip_Height)/2;
		
		//最外枠の枠幅
		this.mBorder_thickness_shadow = mRect_Height*0.05f;
		this.mBorder_thickness_out = mRect_Height*0.02f;
		this.mBorder_thickness_slip = mSlip_Width*0.01f;
		
		//角丸めの角度
		this.mRoundAngle = mRect_Height*0.1f;
		
		//文字関係初期化
		this.mText1 = st1;
		this.mText2 = st2;
		this.mText_Font_size = mRect_Height*0.2f;
		
	}
	
	//重新绘制view
	public void reDraw(boolean choose){
		// Moves the knob to a side without calling the listener, so code can mirror an outside
		// state without feedback.
		this.NowChoose =choose;
		invalidate();
	}
	//是否有效（是否锁定中）
	public void IsEnable(boolean IsEnableAble){
		this.mIsEnable =IsEnableAble;
		invalidate();
	}
	
	/**
	 * The parent's measure specs are ignored, so the view always takes the size given to Init;
	 * mRect_Start_X is 0, so the width is just mRect_Width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//Viewの大きさ設定
		setMeasuredDimension((int) (mRect_Width + mRect_Start_X * 2),
				(int) (mRect_Height));
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 最外枠描画
		Paint paint = new Paint();
		paint.setAntiAlias(true); // アンチエイリアス設定
		paint.setStyle(Paint.Style.FILL);
		RectF rectBox_outside_border = new RectF(
				mRect_Start_X,
				mRect_Start_Y,
				mRect_Start_X + mRect_Width,
				mRect_Start_Y + mRect_Height);
		paint.setColor(Color.BLACK);
		canvas.drawRoundRect(rectBox_outside_border, mRoundAngle, mRoundAngle, paint); // 畫出圓角矩形

		// 影枠描画
		paint.setStyle(Paint.Style.FILL);
		// Each layer is inset by the thicknesses of the layers outside it, so the black frame
		// shows only as an mBorder_thickness_out edge and the gradient as a band
		// mBorder_thickness_shadow wide.
		RectF rectBox_shadow = new RectF(
				mRect_Start_X + mBorder_thickness_out,
				mRect_Start_Y + mBorder_thickness_out,
				mRect_Start_X + mRect_Width - mBorder_thickness_out,
				mRect_Start_Y + mRect_Height - mBorder_thickness_out);
		//グラデーション設定
		Shader shader_shadow = new LinearGradient(mRect_Start_X,mRect_Start_Y,mRect_Start_X+mRect_Width,mRect_Start_Y+mRect_Height, 
				new int[] {getResources().getColor(R.color.sborder_dark),getResources().getColor(R.color.sborder_light)}, null, Shader.TileMode.CLAMP);
		paint.setShader(shader_shadow);
		canvas.drawRoundRect(rectBox_shadow, mRoundAngle, mRoundAngle, paint); // 画出圆角矩形
		paint.setShader(null);
		
		// 枠描画
		paint.setStyle(Paint.Style.FILL);
		RectF rectBox_inside = new RectF(
				mRect_Start_X + mBorder_thickness_out +mBorder_thickness_shadow,
				mRect_Start_Y + mBorder_thickness_out +mBorder_thickness_shadow,
				mRect_Start_X + mRect_Width - mBorder_thickness_out-mBorder_thickness_shadow,
				mRect_Start_Y + mRect_Height - mBorder_thickness_out-mBorder_thickness_shadow);
		paint.setColor(getResources().getColor(R.color.sbox_bg));
		canvas.drawRoundRect(rectBox_inside, mRoundAngle, mRoundAngle, paint); // 画出圆角矩形
		
		float x = 0;
		// While dragging, the knob is centred on the finger; otherwise it rests at the end chosen
		// by NowChoose.
		if (OnSlip)// 是否是在滑动状态。滑动时为手指位置
		{
			if (NowX >= mRect_Width) {
				x = mRect_Width - mSlip_Width/2;// 划到最大距离时
			} else {
				x = NowX - mSlip_Width /2;
			}
		} else
		// 非滑动状态。根据状态x赋值
		{
			if (NowChoose) {
				x = mRect_Width - mSlip_Width;// 已开启状态
			} else {
				x = mRect_Start_X;// 未開始状态
			}
		}		
		// 对滑动设定范围值
		if (x < 0) {
			x = mRect_Start_X;
		} else if (x > mRect_Width- mSlip_Width) {
			x = mRect_Width - mSlip_Width;
		}
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.YELLOW);
		//选择时圆形边框左端设定
		float slip_left_begin = x+mInterval_left;
		if(x==mRect_Width-mSlip_Width){
			slip_left_begin =mRect_Start_X+mRect_Width+mInterval_left-mSlip_Width;
		}
		//选择时圆形边框右端设定
		float slip_right_end = x+mSlip_Width-mInterval_left;
		if(x==mRect_Width-mSlip_Width){
			slip_right_end =mRect_Start_X+mRect_Width-mInterval_left;
		}
		
		// 要滑动的方块边框描画
		RectF rectSlipe_border = new RectF(
				slip_left_begin,
				mRect_Start_Y+mInterval_up,
				slip_right_end,
				mRect_Start_Y+mSlip_Height+mInterval_up);
		canvas.drawRoundRect(rectSlipe_border, mRoundAngle, mRoundAngle, paint); // 画出圆角矩形
		
		// 要滑动的方块描画
		paint.setStyle(Paint.Style.FILL);
		RectF rectSlip_inside = new RectF(
				slip_left_begin+mBorder_thickness_slip,
				mRect_Start_Y+mInterval_up+mBorder_thickness_slip,
				slip_right_end-mBorder_thickness_slip,
				mRect_Start_Y+mSlip_Height+mInterval_up-mBorder_thickness_slip);
		int[] colorArr = new int[]{
				getResources().getColor(R.color.sbtn_light),
				getResources().getColor(R.color.sbtn_middle),
				getResources().getColor(R.color.sbtn_middle),
				getResources().getColor(R.color.sbtn_dark)
		};
		//グラデーション設定
		Shader shader_slipBtn = new LinearGradient(0,mRect_Start_Y+mInterval_up,0,mRect_Start_Y+mSlip_Height+mInterval_up, 
				colorArr, new float[]{0, (float)0.2, (float)0.3, (float)0.95}, Shader.TileMode.REPEAT);
		// Vertical gradient over the knob's height only; the stops 0, 0.2, 0.3 and 0.95 give a
		// light top band, a middle body and a dark bottom.
		paint.setShader(shader_slipBtn);
		canvas.drawRoundRect(rectSlip_inside, mRoundAngle, mRoundAngle, paint); // 画出圆角矩形
		paint.setShader(null);
		
		// 文字描画
	    //描画させる文字の色とサイズ
	    paint.setTextSize(mText_Font_size);
		paint.setFakeBoldText(true); 
		// Each label turns white only when the knob sits exactly at its end, so both stay grey
		// mid-drag; the exact float match holds because the clamp assigns these same values.
		if(x==this.mRect_Start_X){
			paint.setColor(Color.WHITE);
		}else{
			paint.setColor(Color.GRAY);
		}
		//Text1
	    float textWidth = paint.measureText(mText1);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Ascent is negative, so half of ascent plus descent is the offset from the baseline to
		// the glyph centre; subtracting it puts the text's middle on the view's middle.
		float text_y = (fontMetrics.ascent+fontMetrics.descent)/2;
		// Centres Text1 within a knob-width span at the left end.
		canvas.drawText(mText1,mRect_Start_X + (mSlip_Width - textWidth) / 2,mRect_Start_Y+mRect_Height/2-text_y, paint);
		
		//Text2
	    textWidth = paint.measureText(mText2);
		fontMetrics = paint.getFontMetrics();
		text_y = (fontMetrics.ascent+fontMetrics.descent)/2;
		if(x==this.mRect_Width-mSlip_Width){
			paint.setColor(Color.WHITE);
		}else{
			paint.setColor(Color.GRAY);
		}
	    // Centres Text2 within a knob-width span ending at the right edge.
	    canvas.drawText(mText2, mRect_Start_X + mRect_Width-(mSlip_Width - textWidth) / 2-textWidth,
	    		mRect_Start_Y+mRect_Height/2-text_y, paint);
		
	    //边界线
		paint.setColor(Color.DKGRAY);
		paint.setStrokeWidth((float) 2.0);
		// Short divider at mid-width, from 25% to 75% of the height.
		canvas.drawLine(
				mRect_Start_X+mRect_Width/2,
				mRect_Start_Y+mRect_Height*(float)0.25,
				mRect_Start_X+mRect_Width/2,
				mRect_Start_Y+mRect_Height*(float)0.75,
				paint);
	    
	    //不能使用
		if(!mIsEnable){
			// box描画
			paint.setStyle(Paint.Style.FILL);
			// The overlay covers the same inner box and is drawn last, so it hides the knob and
			// labels.
			RectF rectBox_Lockframe = new RectF(
					mRect_Start_X + mBorder_thickness_out +mBorder_thickness_shadow,
					mRect_Start_Y + mBorder_thickness_out +mBorder_thickness_shadow,
					mRect_Start_X + mRect_Width - mBorder_thickness_out-mBorder_thickness_shadow,
					mRect_Start_Y + mRect_Height - mBorder_thickness_out-mBorder_thickness_shadow);
			paint.setColor(getResources().getColor(R.color.sLock_bg));
			canvas.drawRoundRect(rectBox_Lockframe, mRoundAngle, mRoundAngle, paint); // 画出圆角矩形
			
			//Text
		    paint.setTextSize(mText_Font_size*(float)1.5);
			paint.setFakeBoldText(true);
			paint.setColor(Color.WHITE);
		    textWidth = paint.measureText(this.mTextLocked);
			fontMetrics = paint.getFontMetrics();
			text_y = (fontMetrics.ascent+fontMetrics.descent)/2;
			canvas.drawText(this.mTextLocked,
					mRect_Start_X + (mRect_Width - textWidth) / 2,
					mRect_Start_Y+mRect_Height/2-text_y,
					paint);
		}
		
	}
	
	public boolean onTouch(View v, MotionEvent event) {

		// When disabled, the method still returns true, so the gesture is consumed and the state
		// stays unchanged.
		if (mIsEnable) {
			// 判断ModeButton的滑动状态
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 按下
				// A press right of or below the drawn area returns false, so no slide starts.
				if (event.getX() > mRect_Width || event.getY() > mRect_Height) {
					return false;
				}
				OnSlip = true;
				DownX = event.getX();
				NowX = DownX;
				break;
			case MotionEvent.ACTION_MOVE:// 滑动
				NowX = event.getX();
				break;

			case MotionEvent.ACTION_UP:// 抬起
				// The side depends only on where the finger lifts, not on the drag distance: with
				// width 350, lifting at x 175 or more selects the right side.
				OnSlip = false;
				// 以前的状态
				boolean LastChoose = NowChoose;	
				
				//抬起时的坐标结果
				if (event.getX() >= (mRect_Width / 2)) {
					//已滑动到右正端
					NowChoose = true;
				} else {
					//已滑动到左正端
					NowChoose = false;
				}

				// 如果设置了监听器。则调用此方法。
				if (isChgLsnOn && LastChoose != NowChoose) {
					// isChgLsnOn is set only together with ChgLsn, so the call is never made
					// before a listener exists.
					ChgLsn.OnChanged(NowChoose);
				}
				break;
			case MotionEvent.ACTION_CANCEL:// a parent took the gesture: end the slide, keep the state
				OnSlip = false;
				break;
			default:
				break;
			}

			// ToggleButton重画
			invalidate();
			
			return true;
		} else {
			return true;
		}

	}

	public void SetOnChangedListener(OnChangedListener ccl) {
		// Only one listener is held; a later call replaces the earlier one.
		isChgLsnOn = true;
		ChgLsn = ccl;
	}


}
