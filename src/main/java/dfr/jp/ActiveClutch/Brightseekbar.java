/*
 * Draws a vertical brightness control and turns touches on it into steps of an integer progress
 * value that it reports to a listener. Init must run first, because it sets the bar's size and
 * every size derived from it; until then they are all zero. Each onDraw paints a rounded two-tone
 * bar with 15 dots, an up arrow at the top and a down arrow at the bottom, plus a glow at the
 * finger's height while pressed. It also records the two button rectangles that onTouch tests on
 * release. A vertical drag moves the value in steps, a tap on either end moves it by the pace, and
 * the parent ScrollView is kept from scrolling while a finger is down.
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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import dfr.jp.ActiveClutch2.R;

public class Brightseekbar extends View implements View.OnTouchListener{

	// 定数
    private static final int DOTTED_COUNT = 15;

    // 変数
    private float mRect_Width;
    private float mRect_Height;

    // 外枠
    private float mRoundAngle;
    private float mBorder_thickness;

    // ボタン
    private float mDotted_thickness;
    private float mButton_H;
    private float mDotted_H;
    private float mMark_thickness;
    private float mMark_H;
    private float mMark_W;

    /**
     * Step added by a tap on the top button and taken away by a tap on the bottom one; in a drag
     * only its sign counts, and it sets the direction.
     */
    private int mPace;
    /**
     * The drag length for one step is the bar height divided by this, times 0.95.
     */
    private int mFlickPace;

    // 座標(四角)
    private static final float RECT_START_X = 8;
    private static final float RECT_START_Y = 0;

    // ボタンエリア
    private float mButton_plus_X1 = 0;
    private float mButton_plus_X2 = 0;
    private float mButton_plus_Y1 = 0;
    private float mButton_plus_Y2 = 0;

    private float mButton_minu_X1 = 0;
    private float mButton_minu_X2 = 0;
    private float mButton_minu_Y1 = 0;
    private float mButton_minu_Y2 = 0;

    // 座標の記憶
    private boolean mIsPassed = false;
    /**
     * Where the finger went down; the tap check on release uses these, not the release point.
     */
    private float mPass_Y = 0;
    private float mPass_X = 0;
    private float mNow_Y = 0;
    /**
     * Y at the last applied drag step; it moves only when a step is applied.
     */
    private float mMoved_Y = 0;

    // Progress
    private int mProgress;

    // イベント
    private OnProgressChangedListener ChgLsn;

    // 親のスクロール
    private ScrollView mScrollView;



    /* コンストラクタ */
    public Brightseekbar(Context context) {
        super(context);
        // タッチイベントを自身で受け取る
        this.setOnTouchListener(this);
    }

    public Brightseekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // タッチイベントを自身で受け取る
        this.setOnTouchListener(this);
    }

    // 他からの参照
    // 押されているか
    public boolean IsPassed(){
    	// True from ACTION_DOWN until UP, CANCEL or LightDown; it also decides whether the glow is
    	// drawn.
    	return mIsPassed;
    }

    // 明るさダウン
    public void LightDown(){
    	// Only removes the glow; the parent scroll lock is left as it is.
    	mIsPassed = false;
    	invalidate();
    }


    // 必要パラメーターの設定
    public void Init(float rect_Width, float rect_Height, int pace, int flickPace){
        // 変数設定
        mRect_Width = rect_Width;
        mRect_Height = rect_Height;

        mPace = pace;
        // Every Init puts the progress back to 0.
        mProgress = 0;
        mFlickPace = flickPace;

        // 補間
        mButton_H = mRect_Width * 1.5f;
        mBorder_thickness = mRect_Width * 0.04f;
        mRoundAngle = mRect_Width * 0.5f;


        mDotted_thickness = mRect_Width * 0.1f;
        // The dots share the height left between the two button zones: (600 - 300) / 15 = 20 per
        // dot in the example.
        mDotted_H = (mRect_Height - (mButton_H * 2)) / DOTTED_COUNT;
        mMark_thickness = mButton_H * 0.035f;
        mMark_W = mRect_Width * 0.3f;
        mMark_H = mMark_W * 1.0f;
        // 再描画
        invalidate();
    }

    // 親セッタ
    public void SetScroll(ScrollView scrollView){
    	mScrollView = scrollView;
    }

    /* セッタ */

    // ペースセッタ
    public void SetPace(int pace){
        // 変数設定
        mPace = pace;
    }

    // progressセッタ
    public void SetProgress(int progress) {
        // 変数設定
        mProgress = progress;
        // 再描画
        invalidate();
    }

    // 四角サイズ測定(左右の余白込み)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size is the bar plus 8 px on each side, 116 x 600 in
        // the example.
        setMeasuredDimension((int) (RECT_START_X * 2 + mRect_Width), (int) (RECT_START_Y + mRect_Height));
    }

    // ストローク描画
    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        //----------------------------
        // 外枠
        //----------------------------
        // 四角
        RectF rect_border = new RectF(RECT_START_X, RECT_START_Y, RECT_START_X + mRect_Width, RECT_START_Y + mRect_Height);
        Shader shader_border = new LinearGradient(RECT_START_X, RECT_START_Y, RECT_START_X + mRect_Width, RECT_START_Y, new int[]{
        		getResources().getColor(R.color.border_light),
        		getResources().getColor(R.color.border_dark)
        	}, null, Shader.TileMode.REPEAT);
        paint.setShader(shader_border);
        canvas.drawRoundRect(rect_border, mRoundAngle, mRoundAngle, paint);
        paint.setShader(null);

        // 外枠の内側
        paint.setStyle(Paint.Style.FILL);
        // 四角
        RectF rect_inside = new RectF(RECT_START_X + mBorder_thickness, RECT_START_Y + mBorder_thickness,
        		RECT_START_X + mRect_Width - mBorder_thickness, RECT_START_Y + mRect_Height - mBorder_thickness);
        Shader shader_inside = new LinearGradient(RECT_START_X, RECT_START_Y, RECT_START_X + mRect_Width, RECT_START_Y, new int[]{
        		getResources().getColor(R.color.inside_dark),
        		getResources().getColor(R.color.inside_light)
        	}, null, Shader.TileMode.REPEAT);
        paint.setShader(shader_inside);
        canvas.drawRoundRect(rect_inside, mRoundAngle, mRoundAngle, paint);
        paint.setShader(null);


        //----------------------------
        // ドット
        //----------------------------
        float dotted_X = RECT_START_X + ((mRect_Width - mDotted_thickness) / 2);
        for (int i = 0; i < DOTTED_COUNT; i++){
            // 四角
            RectF rect_dotted = new RectF(dotted_X , RECT_START_Y + mButton_H + (i * mDotted_H) + (mDotted_H * 0.15f),
            		dotted_X + mDotted_thickness, RECT_START_Y + mButton_H + (i * mDotted_H) + (mDotted_H * 0.7f));
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(rect_dotted, 0, 0, paint);
        }

        //----------------------------
        // プラスボタン
        //----------------------------
    	// マーク
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(mMark_thickness);

        // マーク1
        float plus_X = RECT_START_X + (mRect_Width / 2);
        // In the example this is ((150 - 30) / 2) * 0.8 = 48; two lines fall from that point to
        // form an upward arrow, and a stem crosses it.
        float plus_Y = RECT_START_Y + ((mButton_H - mMark_H) / 2) * 0.8f;
        canvas.drawLine(plus_X, plus_Y, plus_X - (mMark_W / 2), plus_Y + (mMark_H * 0.4f), paint);
        // マーク2
        canvas.drawLine(plus_X, plus_Y, plus_X + (mMark_W / 2), plus_Y + (mMark_H * 0.4f), paint);
        // マーク3
        canvas.drawLine(plus_X, plus_Y - (mMark_H * 0.05f), plus_X, plus_Y + mMark_H, paint);

        // ボタンエリア
        mButton_plus_X1 = RECT_START_X;
        // These areas are stored during drawing, so a tap can only hit a button after at least one
        // onDraw.
        mButton_plus_X2 = RECT_START_X + mRect_Width;
        mButton_plus_Y1 = RECT_START_Y;
        mButton_plus_Y2 = RECT_START_Y + mButton_H;

        //----------------------------
        // マイナスボタン
        //----------------------------
    	// マーク
    	float minu_X = RECT_START_X + (mRect_Width / 2);
        float minu_Y = RECT_START_Y + mRect_Height - (((mButton_H - mMark_H) / 2) * 0.8f);
        // マーク1
        canvas.drawLine(minu_X, minu_Y, minu_X - (mMark_W / 2), minu_Y - (mMark_H * 0.4f), paint);
        // マーク2
        canvas.drawLine(minu_X, minu_Y, minu_X + (mMark_W / 2), minu_Y - (mMark_H * 0.4f), paint);
        // マーク3
        canvas.drawLine(minu_X, minu_Y + (mMark_H * 0.05f), minu_X, minu_Y - mMark_H, paint);

        // ボタンエリア
        mButton_minu_X1 = RECT_START_X;
        mButton_minu_X2 = RECT_START_X + mRect_Width;
        // This works out to height minus button height, so in the example the bottom zone is y 450
        // to 600 and does not overlap the top one (0 to 150).
        mButton_minu_Y1 = RECT_START_Y + mButton_H + (mRect_Height - (mButton_H * 2));
        mButton_minu_Y2 = RECT_START_Y + mRect_Height;

        //----------------------------
        // ポイント
        //----------------------------
        if (mIsPassed){
        	float point_X = RECT_START_X + (mRect_Width / 2);
        	float point_Y = mNow_Y;
        	// The radius is the full bar height, but the colour stops end at 8% of it (48 px for a
        	// height of 600); past that, the last colour fills the rest of the circle.
        	float radius_up = mRect_Height;
            Shader shader_point_up = new RadialGradient(point_X, point_Y, radius_up, new int[]{
            		getResources().getColor(R.color.bright_light),
            		getResources().getColor(R.color.bright_dark),
            		getResources().getColor(R.color.bright_transparent)
            	}, new float[]{
            		0.02f, 0.06f,0.08f
            	}, Shader.TileMode.REPEAT);
            paint.setShader(shader_point_up);
            // Applies half alpha to the gradient colours of the glow.
            paint.setAlpha(128);
            canvas.drawCircle(point_X, point_Y, radius_up, paint);
            paint.setShader(null);
    	}

    }

    // イベント(タッチ)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
				// 押したポイントを記憶
	        		mPass_X = event.getX() ;
				mPass_Y = event.getY();
				mMoved_Y = event.getY();
				mNow_Y = event.getY();
				// フラグ
			mIsPassed = true;
			// 親のスクロールを無効に
	    		if (mScrollView != null){
	    			// Stops the parent from taking the drag over as a scroll while the finger is
	    			// on the bar.
	    			mScrollView.requestDisallowInterceptTouchEvent(true);
	    		}
				break;
			case MotionEvent.ACTION_MOVE:
				// 現在位置
				mNow_Y = event.getY();
				// 移動距離判定
				if (Math.abs(mMoved_Y - mNow_Y) > (mRect_Height / (mFlickPace) * 0.95f)){
					if (mPace > 0){
						// Moving the finger up from 300 to 240 gives (int)(-60 / 28.5) = -2, so
						// progress rises by 2 with a positive pace; a negative pace reverses this.
						// With a pace of 0 the value stays the same.
						mProgress = mProgress - (int)((mNow_Y - mMoved_Y) / (mRect_Height / mFlickPace * 0.95f));
					}
					if (mPace < 0){
						mProgress = mProgress + (int)((mNow_Y - mMoved_Y) / (mRect_Height / mFlickPace * 0.95f));
					}
					ChgLsn.OnChanged(mProgress);
					Log.e("Move", "mNow_Y:" + mNow_Y + "  mMoved_Y:" + mMoved_Y + "  mProgress:" + mProgress + "  paceDistance" + (mRect_Height / (mFlickPace) * 0.95f));
					// 座標更新
					mMoved_Y = mNow_Y;
				}
				break;
			case MotionEvent.ACTION_UP:
				// 現在位置
				mNow_Y = event.getY();
				// A tap means the total travel from the down point stays under one twentieth of
				// the height (30 px in the example); longer gestures count only as drags.
				if (Math.abs(mPass_Y - mNow_Y) < (mRect_Height / 20)){
					// タップ処理
					if ((mPass_X >= mButton_plus_X1)
							&& (mPass_X <= mButton_plus_X2)
							&& (mPass_Y >= mButton_plus_Y1)
							&& (mPass_Y <= mButton_plus_Y2)){
						mProgress = mProgress + mPace;
						ChgLsn.OnChanged(mProgress);
					}
					if ((mPass_X >= mButton_minu_X1)
							&& (mPass_X <= mButton_minu_X2)
							&& (mPass_Y >= mButton_minu_Y1)
							&& (mPass_Y <= mButton_minu_Y2)){
						mProgress = mProgress - mPace;
						ChgLsn.OnChanged(mProgress);
					}
				}
				// フラグ
				mIsPassed = false;
				// 親のスクロールを有効に
	    		if (mScrollView != null){
	    			mScrollView.requestDisallowInterceptTouchEvent(false);
	    		}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture steps nothing, but the glow and the scroll lock end as on UP.
				mIsPassed = false;
	    		if (mScrollView != null){
	    			mScrollView.requestDisallowInterceptTouchEvent(false);
	    		}
				break;
        }
        // Redraws after every event so the glow follows the finger and disappears on release.
        invalidate();
        return true;
    }

    // イベント(進捗変更)
    public void SetOnProgressChangedListener(OnProgressChangedListener l) {
        ChgLsn = l;
    }

}
