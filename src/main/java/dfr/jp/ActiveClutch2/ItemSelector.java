/*
 * Draws a one-line selector: a display area showing the current item text, with a button carrying
 * a downward triangle to its right that fires a click when pressed and released. Init sets the
 * sizes and whether the text is centred. The defaults cover only the widths and height, so the
 * corner radius, font size and text inset stay zero until Init runs. The selected index and text
 * are only stored and shown here: SetSelectedItem sets them and GetSelectedItem returns the index.
 * onTouch tracks a press flag that both decides the click and switches onDraw to the reversed
 * button and mark gradients.
 */
package dfr.jp.ActiveClutch2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

//カスタム　アイテム　セレク
public class ItemSelector extends View implements OnTouchListener  {
	private static final float mRect_Start_x = 0f;
	private static final float mRect_Start_y = 0f;
	
	//サイズ設定
	private float mDisp_Width =250f;
	private float mBtn_Width = 90f;
	private float mRect_Height = 80f;
	private float mRoundAngle;
	private float mFont_size;
	private float mInterval;
	private float mString_x;
	private float mString_y;
	
	//文字列格納
	private String mSelectedString = "";
	/**
	 * This stays -1 until SetSelectedItem is called.
	 */
	private int mSelectedIndex = -1;
	private boolean mIsBtnDown = false;
	private boolean mIsAlignCenter = false;
	
	//アイテムセレクトボタンクリック
	private OnSelectedClickedListener CliLsn;
	
	//コンストラクタ
	public ItemSelector(Context context) {
		super(context);
		setOnTouchListener(this);
	}


	//コンストラクタ(resources用)
	public ItemSelector(Context context, AttributeSet attrs) {
		super(context,attrs);
		setOnTouchListener(this);
	}
	
	//パラメータ設定
	public void Init(float dispWidth, float btnWidth, float height,  boolean isAlignCenter) {

		//初期化
		mDisp_Width = dispWidth;
		mBtn_Width = btnWidth;
		mRect_Height = height;
		mIsAlignCenter = isAlignCenter;
		// For height 80 these give a corner radius of 16, a font size of 28 and a left text inset
		// of 12.
		mRoundAngle = mRect_Height * 0.2f;
		mFont_size = mRect_Height * 0.35f;
		mInterval = mRect_Height * 0.15f;
		
		invalidate();
		
	}
	
	//選択項目記録
	public void SetSelectedItem(int idx, String str) {
		mSelectedIndex = idx;
		mSelectedString = str;
		invalidate();
	}
	
	//項目インデックスget
	public int GetSelectedItem() {
		return mSelectedIndex;
	}
	
	//Measure
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are ignored; the view is as wide as display plus button, e.g. 250 + 90 = 340
		// by 80.
		setMeasuredDimension((int)(mDisp_Width + mRect_Start_x + mBtn_Width), (int)(mRect_Height + mRect_Start_y));
	}

	//Draw
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//描画準備
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		//■■■■■■■■■■■■■表示エリア■■■■■■■■■■■■■■■■■
		//表示領域描画
		//矩形１描画(全角形描画するために２つに分ける)
		RectF rectDisp_1 = new RectF(mRect_Start_x,
				mRect_Start_y,
				mRect_Start_x + mDisp_Width,
				mRect_Start_y + mRect_Height);
		//表示エリア　グラデーション色指定
		Shader shader_Disp = new LinearGradient(
				mRect_Start_x,
				mRect_Start_y,
				mRect_Start_x,
				mRect_Start_y + mRect_Height,
				new int[] {
						getResources().getColor(R.color.disp_light),
						getResources().getColor(R.color.disp_dark)
				},
				null,
				Shader.TileMode.REPEAT);
		//表示エリア　描画
		paint.setShader(shader_Disp); 							// 色指定
		// Rounding the whole area and then filling its right half square leaves only the left
		// corners rounded, so the display meets the button with a straight edge.
		canvas.drawRoundRect(rectDisp_1, mRoundAngle, mRoundAngle, paint);	// 表示エリア
		
		//矩形２描画(全角形描画するために２つに分ける)
		RectF rectDisp_2 = new RectF(mRect_Start_x + mDisp_Width / 2,
				mRect_Start_y,
				mRect_Start_x + mDisp_Width,
				mRect_Start_y + mRect_Height);
		canvas.drawRoundRect(rectDisp_2, 0, 0, paint);	// 表示エリア

		paint.setShader(null);										// 色指定後の内容を破棄

		
		//■■■■■■■■■■■■■ボタンエリア■■■■■■■■■■■■■■■■■
		//ボタンの描画
		paint.setStyle(Paint.Style.FILL);
		//矩形３描画(全角形描画するために２つに分ける)
		RectF rectBtn_1 = new RectF(mRect_Start_x + mDisp_Width,
				mRect_Start_y,
				mRect_Start_x + mDisp_Width + mBtn_Width,
				mRect_Start_y + mRect_Height);
		
				
		//矩形４描画
		RectF rectBtn_2 = new RectF(mRect_Start_x + mDisp_Width,
				mRect_Start_y,
				mRect_Start_x + mDisp_Width + mBtn_Width / 2,
				mRect_Start_y + mRect_Height);
				
		//ボタン　グラデーション色指定
		Shader shader_Btn_Nomal = new LinearGradient(
				mRect_Start_x,
				mRect_Start_y,
				mRect_Start_x,
				mRect_Start_y + mRect_Height,
				new int[] {
						getResources().getColor(R.color.btn_normal_1),
						getResources().getColor(R.color.btn_normal_2),
						getResources().getColor(R.color.btn_normal_3)
				},
				new float[] {0.1f, 0.7f, 1.0f},
				Shader.TileMode.REPEAT);
				
		//ボタン押して状態　グラデーション色指定
		Shader shader_Btn_Down = new LinearGradient(
				mRect_Start_x,
				mRect_Start_y,
				mRect_Start_x,
				mRect_Start_y + mRect_Height,
				new int[] {
						getResources().getColor(R.color.btn_normal_3),
						getResources().getColor(R.color.btn_normal_2),
						getResources().getColor(R.color.btn_normal_1)
				},
				new float[] {0.1f, 0.7f, 1.0f},
				Shader.TileMode.REPEAT);
				
		
		//ボタンの描画(全角形描画するために２つに分ける)
		if(mIsBtnDown) {
			// The button is a rounded rectangle with a fixed 15-pixel radius overdrawn on its left
			// half by a square one, so only its right corners are rounded; the pressed state uses
			// the same three colors in reverse order.
			paint.setShader(shader_Btn_Down);
		}
		else {
			paint.setShader(shader_Btn_Nomal);
		}
		//ボタン大矩形１
		canvas.drawRoundRect(rectBtn_1, 15, 15, paint);
		//ボタン大矩形２
		canvas.drawRoundRect(rectBtn_2, 0, 0, paint);
		
		
		paint.setShader(null);

		//▽マーク
		Path path1 = new Path();
		float size_W = mBtn_Width * 0.6f;
		float size_H = mRect_Height * 0.4f;
		// The triangle is 60% of the button width by 40% of the height, centred in the button:
		// with the 340-by-80 defaults its top edge runs from x 268 to 322 at y 24, and the tip is
		// at (295, 56).
		path1.moveTo(mRect_Start_x + mDisp_Width + (mBtn_Width - size_W) / 2, 
					mRect_Start_y + (mRect_Height - size_H) / 2);
		path1.lineTo(mRect_Start_x + mDisp_Width + (mBtn_Width - size_W) / 2 + size_W, 
					mRect_Start_y + (mRect_Height - size_H) / 2);
		path1.lineTo(mRect_Start_x + mDisp_Width + (mBtn_Width - size_W) / 2 + size_W / 2, 
					mRect_Start_y + (mRect_Height - size_H) / 2 + size_H);
		path1.close();



		//▽マークカラー設定
		Shader shader_Mark_Nomal = new LinearGradient(
				mRect_Start_x + (mBtn_Width - size_W) / 2,
				mRect_Start_y + (mRect_Height - size_H) / 2,
				mRect_Start_x + (mBtn_Width - size_W) / 2,
				mRect_Start_y + (mRect_Height - size_H) / 2 + size_H,
				new int[] {
						getResources().getColor(R.color.mark_normal_dark),
						getResources().getColor(R.color.mark_normal_light)
				},
				null,
				Shader.TileMode.REPEAT);

		// Both mark gradients share one x at their ends, so they vary only with y and the x offset
		// has no effect; the pressed one swaps the two colors.
		Shader shader_Mark_Down = new LinearGradient(
				mRect_Start_x + (mBtn_Width - size_W) / 2,
				mRect_Start_y + (mRect_Height - size_H) / 2,
				mRect_Start_x + (mBtn_Width - size_W) / 2,
				mRect_Start_y + (mRect_Height - size_H) / 2 + size_H,
				new int[] {
						getResources().getColor(R.color.mark_normal_light),
						getResources().getColor(R.color.mark_normal_dark)
				},
				null,
				Shader.TileMode.REPEAT);

		//マーク描画
		if(mIsBtnDown) {
			paint.setShader(shader_Mark_Down);
		}
		else {
			paint.setShader(shader_Mark_Nomal);
		}
		canvas.drawPath(path1, paint);
		paint.setShader(null);



		//■■■■■■■■■■■■■文字列を描画■■■■■■■■■■■■■■■■■
		paint.setTextSize(mFont_size);
		paint.setColor(Color.BLACK);
		// A null string skips the text entirely.
		if (mSelectedString != null) {
			// The text width is needed only for centring: centred text starts at half the leftover
			// display width, otherwise at the fixed inset.
			float wordWidth_text1 =  paint.measureText(mSelectedString);
			mString_x = mRect_Start_x + mInterval;
			if(mIsAlignCenter) {
				mString_x = mRect_Start_x + (mDisp_Width - wordWidth_text1) / 2;
			}
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs vertically; ascent is
			// negative, so with ascent -26 and descent 7 the baseline is 40 + 9.5 = 49.5 for
			// height 80.
			mString_y = mRect_Start_y + mRect_Height / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2;
			canvas.drawText(mSelectedString, mString_x, mString_y, paint);
		}

	}

	//タッチリスナ
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:	//プロセス開始
				// A press starts only strictly inside the button; points on its edges or over the
				// display area are ignored.
				if( e.getX() < (mRect_Start_x + mDisp_Width + mBtn_Width)
				 && e.getX() > (mRect_Start_x + mDisp_Width)
				 && e.getY() < (mRect_Start_y + mRect_Height)
				 && e.getY() > mRect_Start_y) {
					mIsBtnDown = true;
				}
				break;

			//プロセス終了
			case MotionEvent.ACTION_UP:
				// A release fires the listener only if the press lasted until now;
				// SetOnSelectedListener must have been called beforehand, because the listener is
				// invoked directly.
				if(mIsBtnDown) {
					mIsBtnDown = false;
					CliLsn.OnClick();
				}
				break;
				
			case MotionEvent.ACTION_MOVE:
				// Leaving the button ends the press for good: moving back inside does not restore
				// it, so that release gives no click.
				if( e.getX() > (mRect_Start_x + mDisp_Width + mBtn_Width)
				 || e.getX() < (mRect_Start_x + mDisp_Width)
				 || e.getY() > (mRect_Start_y + mRect_Height)
				 || e.getY() < mRect_Start_y) {
					mIsBtnDown = false;
				}
				break;

			//プロセス中止
			case MotionEvent.ACTION_CANCEL:
				// A parent took the gesture: the press ends without a click.
				mIsBtnDown = false;
				break;
		}
		
		// Redrawing after every event shows the pressed or normal gradients; returning true keeps
		// this view receiving the gesture.
		invalidate();
		return true;
	}
	


	//アイテムセレクトボタンクリックイベント
	public void SetOnSelectedListener(OnSelectedClickedListener l) {
		this.CliLsn = l;
	}
}
