/*
 * Draws a vertical stepper bar and turns taps and vertical drags on it into integer progress
 * changes reported to a listener. Init must run first: it stores the bar size and step settings
 * and derives every drawing size from the width. onDraw paints the bar, a column of dashes, an
 * upward arrow at the top and a downward arrow at the bottom. It also records the two arrow zones
 * that onTouch later hit-tests, so taps are checked against the zones of the last draw. While a
 * finger is down, onTouch keeps the touch state that onDraw uses to paint a glow at the finger's
 * height, and a ScrollView, if one was set, is kept from intercepting the gesture.
 */
package dfr.jp.ActiveClutch2;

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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ScrollView;

//カスタム　シークバー
//Init(幅, 高さ, ステップ, フリック分割数)
public class Brightseekbar extends View implements OnTouchListener  {

	private static final float RECT_START_X = 8;
	private static final float RECT_START_Y = 0;
	/**
	 * The dashes share the height left between the two arrow zones equally, and Init uses this
	 * count to size each slot.
	 */
	private static final int DOTTED_COUNT = 15;

	// パラメータ
	private float mRect_Width;
	private float mRect_Height;
	private float mButton_H;
	private float mBorder_thickness;
	private float mRoundAngle;
	private float mDotted_thickness;
	private float mDotted_H;
	private float mMark_H;
	private float mMark_W;
	private float mMark_thickness;

	//ボタン座標
	private float mButton_plus_X1 = 0;
	private float mButton_plus_X2 = 0;
	private float mButton_plus_Y1 = 0;
	private float mButton_plus_Y2 = 0;
	private float mButton_minu_X1 = 0;
	private float mButton_minu_X2 = 0;
	private float mButton_minu_Y1 = 0;
	private float mButton_minu_Y2 = 0;

	private int mProgress;
	private int mPace;
	/**
	 * This is the number of drag steps across the full bar height; onTouch derives the step
	 * distance from it.
	 */
	private int mFlickPace; //フリック速度

	//ボタンタッチフラグ
	private boolean mIsPassed = false;

	//フリック用
	private float mPass_Y = 0;
	private float mPass_X = 0;
	private float mNow_Y = 0;
	/**
	 * This is the Y where the last drag step was counted; each step resets it, so later steps are
	 * measured from there and not from the touch-down point.
	 */
	private float mMoved_Y = 0;

	//進捗変化イベント
	private OnProgressChangedListener ChgLsn;

	//Scroll対策
	private ScrollView mScrollView;

	//コンストラクタ
	public Brightseekbar(Context context) {
		super(context);
		setOnTouchListener(this);
	}


	//コンストラクタ(resources用)
	public Brightseekbar(Context context, AttributeSet attrs) {
		super(context,attrs);
		setOnTouchListener(this);
	}

	//タッチ状態確認
	public boolean IsPassed() {
		return mIsPassed;
	}

	//タッチ状態解除
	public void LightDown() {
		mIsPassed = false;
		invalidate();
	}

	//パラメータ設定
	public void Init(float rect_Width, float rect_Height, int pace, int flickPace) {

		//パラメータ初期化
		mRect_Width = rect_Width;
		mRect_Height = rect_Height;
		mPace = pace;
		mProgress = 0;
		mFlickPace = flickPace;
		// All sizes scale from the width: for width 40 the arrow zones are 60 tall, the border
		// 1.6, the corner radius 20 (fully round ends), the dashes 4 wide and the arrow marks 12
		// by 12.
		mButton_H = mRect_Width * 1.5f;
		mBorder_thickness = mRect_Width * 0.04f;
		mRoundAngle = mRect_Width * 0.5f;
		mDotted_thickness = mRect_Width * 0.1f;
		// With height 600 and zones of 60, each dash slot is (600 - 120) / 15 = 32 tall.
		mDotted_H = (mRect_Height - mButton_H * 2) / DOTTED_COUNT;
		mMark_thickness = mButton_H * 0.035f;
		mMark_W = mRect_Width * 0.3f;
		mMark_H = mMark_W * 1.0f;
		invalidate();
	}

	//ScrollView設定
	public void SetScroll(ScrollView scrollView) {
		mScrollView = scrollView;
	}

	//ステップ設定
	public void SetPace(int pace) {
		mPace = pace;
	}

	//進捗設定
	public void SetProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	//Measure
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored: the view asks for the bar plus an 8-pixel margin on each
		// side horizontally, e.g. 56 by 600 for a 40 by 600 bar, so Init must run before layout.
		setMeasuredDimension((int)(mRect_Width + RECT_START_X*2), (int)(mRect_Height + RECT_START_Y*2));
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

		//外枠
		RectF rect_border = new RectF(RECT_START_X,
				RECT_START_Y,
				RECT_START_X + mRect_Width,
				RECT_START_Y + mRect_Height);

		//外枠　グラデーション色指定
		Shader shader_border = new LinearGradient(
				RECT_START_X,
				RECT_START_Y,
				RECT_START_X + mRect_Width,
				RECT_START_Y,
				new int[] {
						getResources().getColor(R.color.border_light),
						getResources().getColor(R.color.border_dark)
				},
				null,
				Shader.TileMode.REPEAT);

		//外枠　描画
		paint.setShader(shader_border); 							// 色指定
		// Both bar gradients run left to right across the width, so the shading changes only
		// horizontally.
		canvas.drawRoundRect(rect_border, mRoundAngle, mRoundAngle, paint);	// 外枠
		paint.setShader(null);										// 色指定後の内容を破棄


		//内部矩形
		paint.setStyle(Paint.Style.FILL);

		// The inner face is inset by the border thickness on every side but keeps the same corner
		// radius, which leaves a visible border ring.
		RectF rect_inside = new RectF(RECT_START_X + mBorder_thickness,
				RECT_START_Y + mBorder_thickness,
				RECT_START_X + mRect_Width - mBorder_thickness,
				RECT_START_Y + mRect_Height - mBorder_thickness);

		//内部矩形　グラデーション色指定
		Shader shader_inside = new LinearGradient(
				RECT_START_X,
				RECT_START_Y,
				RECT_START_X + mRect_Width,
				RECT_START_Y,
				new int[] {
						getResources().getColor(R.color.inside_dark),
						getResources().getColor(R.color.inside_light)
				},
				null,
				Shader.TileMode.REPEAT);

		//内部矩形　描画
		paint.setShader(shader_inside);
		canvas.drawRoundRect(rect_inside, mRoundAngle, mRoundAngle, paint);	// 内部矩形外枠
		paint.setShader(null);


		//白い点
		float dotted_X = RECT_START_X + (mRect_Width - mDotted_thickness) / 2;
		for (int i = 0; i < DOTTED_COUNT; i++) {
			// Each dash covers 15% to 70% of its slot, e.g. from 4.8 to 22.4 inside a 32-pixel
			// slot, which leaves a gap before the next dash.
			RectF rect_dotted = new RectF(dotted_X,
					RECT_START_Y + mButton_H + i * mDotted_H +  mDotted_H * 0.15f,
					dotted_X + mDotted_thickness,
					RECT_START_Y + mButton_H + i * mDotted_H + mDotted_H * 0.7f);
			paint.setColor(Color.WHITE);
			canvas.drawRoundRect(rect_dotted, 0, 0, paint);
		}


		//十字
		//（十字押す）
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(mMark_thickness);
		float plus_X = RECT_START_X + mRect_Width / 2;
		// The up arrow's apex sits at 80% of the offset that would centre the mark in the top
		// zone, (60 - 12) / 2 * 0.8 = 19.2 for the sizes above; two lines fall to either side and
		// a stem runs down the mark's full height.
		float plus_Y = RECT_START_Y + (mButton_H - mMark_H) / 2 * 0.8f;
		canvas.drawLine(plus_X, plus_Y,
				plus_X - mMark_W / 2, plus_Y + mMark_H * 0.4f, paint);
		canvas.drawLine(plus_X, plus_Y,
				plus_X + mMark_W / 2, plus_Y + mMark_H * 0.4f, paint);
		canvas.drawLine(plus_X, plus_Y - mMark_H * 0.05f,
				plus_X, plus_Y + mMark_H, paint);

		//（十字押す）ボタン座標(Boader)
		mButton_plus_X1 = RECT_START_X;
		mButton_plus_X2 = RECT_START_X + mRect_Width;
		mButton_plus_Y1 = RECT_START_Y;
		// These bounds are stored on every draw and are what ACTION_UP compares the touch-down
		// point against; the top zone spans the full bar width and mButton_H of height.
		mButton_plus_Y2 = RECT_START_Y + mButton_H;


		//－
		//（－押す）
		float minu_X = RECT_START_X + mRect_Width / 2;
		// This mirrors the up arrow: the apex is near the bottom, lines rise to either side and
		// the stem goes up.
		float minu_Y = RECT_START_Y + mRect_Height - (mButton_H - mMark_H) / 2 * 0.8f;
		canvas.drawLine(minu_X, minu_Y,
				minu_X - mMark_W / 2, minu_Y - mMark_H * 0.4f, paint);
		canvas.drawLine(minu_X, minu_Y,
				minu_X + mMark_W / 2, minu_Y - mMark_H * 0.4f, paint);
		canvas.drawLine(minu_X, minu_Y + mMark_H * 0.05f,
				minu_X, minu_Y - mMark_H, paint);

		//（－押す）ボタン座標(Boader)
		mButton_minu_X1 = RECT_START_X;
		mButton_minu_X2 = RECT_START_X + mRect_Width;
		// This sums to mRect_Height minus mButton_H, so the bottom zone is the last mButton_H
		// pixels, e.g. 540 to 600.
		mButton_minu_Y1 = RECT_START_Y + mButton_H + (mRect_Height - mButton_H * 2);
		mButton_minu_Y2 = RECT_START_Y + mRect_Height;


		//点光源
		if (mIsPassed) {
			float point_X = RECT_START_X + mRect_Width / 2;
			float point_Y = mNow_Y;
			// The gradient radius is the whole bar height and its stops are fractions of it: for
			// height 600 the first color reaches 12 px, the second 36 px and the last 48 px, and
			// the last color holds out to the edge of the drawn circle.
			float radius_up = mRect_Height;

			//グラデーション選択
			//明るい色->暗い色->透明
			Shader shader_point_up = new RadialGradient(
					point_X,
					point_Y,
					radius_up,
					new int[] { getResources().getColor(R.color.bright_light),
							getResources().getColor(R.color.bright_dark),
							getResources().getColor(R.color.bright_transparent) },
					new float[] { 0.02f, 0.06f, 0.08f },
					Shader.TileMode.REPEAT);
			paint.setShader(shader_point_up);

			//光描画
			paint.setAlpha(128);									// 半透明に
			// Paint alpha 128 halves the opacity of the shaded circle.
			canvas.drawCircle(point_X, point_Y, radius_up, paint);	// 円描画
			paint.setShader(null);

		}

	}

	//タッチリスナ
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {

			//プロセス開始
			case MotionEvent.ACTION_DOWN:
				// The down point is kept for the tap test on UP; mMoved_Y and mNow_Y start there
				// so drag steps and the glow both begin from it.
				mPass_X = e.getX();
				mPass_Y = e.getY();	//スタート座標記録
				mMoved_Y = e.getY();
				mNow_Y = e.getY();
				mIsPassed = true;	//タッチ有効

				//モーダレス健限保留
				if(mScrollView != null) {
					mScrollView.requestDisallowInterceptTouchEvent(true);
				}

				break;

			//プロセス終了
			case MotionEvent.ACTION_UP:

				mNow_Y = e.getY();
				// A release counts as a tap only if it ends within one twentieth of the bar
				// height, vertically, of where it went down (30 px for height 600); the zone test
				// uses the down point, not the release point.
				if (Math.abs(mPass_Y - mNow_Y) < mRect_Height / 20) {
					//（＋）進捗加算
					if (mPass_X >= mButton_plus_X1 && mPass_X <= mButton_plus_X2) {
						if (mPass_Y >= mButton_plus_Y1 && mPass_Y <= mButton_plus_Y2) {
							mProgress += mPace;
							// SetOnProgressChangedListener must have been called before any step,
							// because the listener is invoked directly.
							ChgLsn.OnChanged(mProgress);
						}
					}

					//（－）進捗減算
					if (mPass_X >= mButton_minu_X1 && mPass_X <= mButton_minu_X2) {
						if (mPass_Y >= mButton_minu_Y1 && mPass_Y <= mButton_minu_Y2) {
							mProgress -= mPace;
							ChgLsn.OnChanged(mProgress);
						}
					}

				}

				//モーダレス健限解除
				mIsPassed = false;	//タッチ無効
				if(mScrollView != null) {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				}
				break;

			//プロセス中
			case MotionEvent.ACTION_MOVE:

				mNow_Y = e.getY();

				// This is the drag step size: for height 600 and flickPace 20 it is 600 / 20 *
				// 0.95 = 28.5 px.
				float paceDistance = mRect_Height / mFlickPace * 0.95f;
				if (Math.abs(mMoved_Y - mNow_Y) > paceDistance) {
					//スライドしたら
					if (mPace > 0) {
						// Only the sign of mPace matters here, and each whole step changes
						// progress by one. With a positive pace, dragging up 60 px gives (int)(-60
						// / 28.5) = -2, so progress rises by 2. A zero pace changes nothing but
						// still notifies the listener.
						mProgress -= (int)((mNow_Y - mMoved_Y) / paceDistance);
					}
					if (mPace < 0) {
						mProgress += (int)((mNow_Y - mMoved_Y) / paceDistance);
					}
					ChgLsn.OnChanged(mProgress);
					Log.e("Move", "mNow_Y:" + mNow_Y + "  mMoved_Y:" + mMoved_Y + "  mProgress:" + mProgress + "  paceDistance" + paceDistance);
					// Moving the reference to the current point drops the unused remainder, 3 px
					// in the example above.
					mMoved_Y = mNow_Y;
				}
				break;

			//プロセス中止
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture steps nothing, but the glow and the scroll lock end as on UP.
				mIsPassed = false;
				if(mScrollView != null) {
					mScrollView.requestDisallowInterceptTouchEvent(false);
				}
				break;
		}

		// Every event redraws, so the glow follows the finger and disappears on release; returning
		// true keeps this view receiving the rest of the gesture.
		invalidate();
		return true;

	}

	//進捗変化イベント
	public void SetOnProgressChangedListener(OnProgressChangedListener l) {
		this.ChgLsn = l;
	}

}
