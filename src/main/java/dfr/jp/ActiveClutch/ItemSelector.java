/*
 * Draws a single-line selector: a text area on the left shows the current item string, and a
 * button to its right carries a downward triangle. The view never changes the selection itself.
 * SetSelectedItem sets the index and text, GetSelectedItem returns the index, and a completed
 * press on the button only calls OnClick on the listener. Init should run before drawing, because
 * the corner radius, font size and text margin are set only there and stay zero otherwise. Button
 * presses are tracked across DOWN, MOVE and UP, and the button and triangle gradients flip while
 * it is held.
 */
package dfr.jp.ActiveClutch;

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

import dfr.jp.ActiveClutch2.R;

public class ItemSelector extends View implements View.OnTouchListener {

    // 座標(四角)
    private static final float mRect_Start_x = 0;
    private static final float mRect_Start_y = 0;

    // 表示
    private float mDisp_Width;
    // ボタン
    private float mBtn_Width;
    // 高さ
    private float mRect_Height;
    // 角丸係数
    private float mRoundAngle;
    // フォントサイズ
    private float mFont_size;
    // マージン
    private float mInterval;

    // 文字の座標
    private float mString_x;
    private float mString_y;

    // 表示変数
    private String mSelectedString;
    // 表示変数番号
    private int mSelectedIndex;
    
    // ボタンの状態
    private boolean mIsBtnDown;
    
    // 文字位置中央寄せ
    private boolean mIsAlignCenter;

    // イベント
    private OnSelectedClickedListener CliLsn;

    /* コンストラクタ */
    public ItemSelector(Context context) {
        super(context);

        // These default sizes, which Init also sets, give a 250-wide text area, a 90-wide button
        // and a height of 80.
        mDisp_Width = 250;
        mBtn_Width = 90;
        mRect_Height = 80;

        mSelectedString = "";
        // -1 until an item is set from outside.
        mSelectedIndex = -1;

        mIsBtnDown = false;
        mIsAlignCenter = false;

        // タッチイベントを自身で受け取る
        this.setOnTouchListener(this);
    }

    public ItemSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDisp_Width = 250;
        mBtn_Width = 90;
        mRect_Height = 80;

        mSelectedString = "";
        mSelectedIndex = -1;

        mIsBtnDown = false;
        mIsAlignCenter = false;

        // タッチイベントを自身で受け取る
        this.setOnTouchListener(this);
    }

    // 必要パラメーターの設定
    public void Init(float dispWidth, float btnWidth, float height, boolean isAlignCenter) {
        mDisp_Width = dispWidth;
        mBtn_Width = btnWidth;
        mRect_Height = height;

        mIsAlignCenter = isAlignCenter;

        // 補間
        mRoundAngle = mRect_Height * 0.2f;
        mFont_size = mRect_Height * 0.35f;
        mInterval = mRect_Height * 0.15f;

        // 再描画
        invalidate();
    }

    // セッタ(Index,表示文章)
    public void SetSelectedItem(int idx, String str) {
        // 変数設定
        mSelectedIndex = idx;
        mSelectedString = str;
        // 再描画
        invalidate();
    }

    // ゲッタ
    public int GetSelectedItem() {
        return mSelectedIndex;
    }

    // 四角サイズ測定
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Specs are ignored; the width is text area plus button, 340 x 80 with the defaults.
        setMeasuredDimension((int) (mRect_Start_x + mDisp_Width + mBtn_Width), (int) (mRect_Start_y + mRect_Height));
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
        // 表示
        //----------------------------
        // 角丸四角
        RectF rectDisp_1 = new RectF(mRect_Start_x, mRect_Start_y, mRect_Start_x + mDisp_Width, mRect_Start_y + mRect_Height);
        Shader shader_Disp = new LinearGradient(mRect_Start_x, mRect_Start_y, mRect_Start_x, mRect_Start_y + mRect_Height, new int[]{
        		getResources().getColor(R.color.disp_light),
        		getResources().getColor(R.color.disp_dark)
        	}, null, Shader.TileMode.REPEAT);
        paint.setShader(shader_Disp);
        canvas.drawRoundRect(rectDisp_1, mRoundAngle, mRoundAngle, paint);

        // 四角
        RectF rectDisp_2 = new RectF(mRect_Start_x + mDisp_Width / 2, mRect_Start_y, mRect_Start_x
                + mDisp_Width, mRect_Start_y + mRect_Height);
        // A square rectangle is painted over the right half, so only the left corners look rounded
        // where the area joins the button.
        canvas.drawRoundRect(rectDisp_2, 0, 0, paint);
        paint.setShader(null);

        //----------------------------
        // ボタンのカタチ
        //----------------------------
        paint.setStyle(Paint.Style.FILL);
        // 角丸四角
        RectF rectBtn_1 = new RectF(mRect_Start_x + mDisp_Width, mRect_Start_y, mRect_Start_x + mDisp_Width
                + mBtn_Width, mRect_Start_y + mRect_Height);
        Shader shader_Btn_Nomal = new LinearGradient(mRect_Start_x, mRect_Start_y, mRect_Start_x, mRect_Start_y + mRect_Height, new int[]{
        		getResources().getColor(R.color.btn_normal_1),
        		getResources().getColor(R.color.btn_normal_2),
        		getResources().getColor(R.color.btn_normal_3)
        	}, new float[]{
        		0.1f, 0.7f, 1.0f
        	}, Shader.TileMode.REPEAT);
        // The same colours and stops in reverse order, so the button looks pushed in while
        // pressed.
        Shader shader_Btn_Down = new LinearGradient(mRect_Start_x, mRect_Start_y, mRect_Start_x, mRect_Start_y + mRect_Height, new int[]{
        		getResources().getColor(R.color.btn_normal_3),
        		getResources().getColor(R.color.btn_normal_2),
        		getResources().getColor(R.color.btn_normal_1)
        	}, new float[]{
        		0.1f, 0.7f, 1.0f
        	}, Shader.TileMode.REPEAT);
        if (mIsBtnDown){
        	paint.setShader(shader_Btn_Down);
        }
        else{
        	paint.setShader(shader_Btn_Nomal);
        }
        
        // The corner radius here is a fixed 15, not the value derived in Init.
        canvas.drawRoundRect(rectBtn_1, 15, 15, paint);
        // 四角
        RectF rectBtn_2 = new RectF(mRect_Start_x + mDisp_Width, mRect_Start_y, mRect_Start_x + mDisp_Width
                + mBtn_Width / 2, mRect_Start_y + mRect_Height);
        // A square rectangle over the button's left half leaves only its outer right corners
        // rounded.
        canvas.drawRoundRect(rectBtn_2, 0, 0, paint);
        paint.setShader(null);

        //----------------------------
        // 三角
        //----------------------------
        Path path1 = new Path();

        // 座標&サイズ
        float size_W = mBtn_Width * 0.6f;
        // With a 90 x 80 button the triangle is 54 wide and 32 high: its top edge runs from x 268
        // to 322 at y 24, and its apex is at (295, 56).
        float size_H = mRect_Height * 0.4f;

        // 線の始点
        path1.moveTo(mRect_Start_x + mDisp_Width + (mBtn_Width - size_W) / 2, mRect_Start_y
                + (mRect_Height - size_H) / 2);
        // 線の頂点
        path1.lineTo(mRect_Start_x + mDisp_Width + (mBtn_Width - size_W) / 2 + size_W, mRect_Start_y
                + (mRect_Height - size_H) / 2);
        // 線の頂点
        path1.lineTo(mRect_Start_x + mDisp_Width + (mBtn_Width - size_W) / 2 + size_W / 2, mRect_Start_y
                + (mRect_Height - size_H) / 2 + size_H);
        // 線の終点
        path1.close();

        // グラデーション
        Shader shader_Mark_Nomal = new LinearGradient(mRect_Start_x + (mBtn_Width - size_W) / 2, mRect_Start_y
                + (mRect_Height - size_H) / 2, mRect_Start_x + (mBtn_Width - size_W) / 2, mRect_Start_y
                + (mRect_Height - size_H) / 2 + size_H, new int[] {
        		getResources().getColor(R.color.mark_normal_dark),
        		getResources().getColor(R.color.mark_normal_light)
            }, null, Shader.TileMode.REPEAT);
        // Both mark gradients have the same start and end x, so they run vertically from the
        // triangle's top edge to its apex.
        Shader shader_Mark_Down = new LinearGradient(mRect_Start_x + (mBtn_Width - size_W) / 2, mRect_Start_y
                + (mRect_Height - size_H) / 2, mRect_Start_x + (mBtn_Width - size_W) / 2, mRect_Start_y
                + (mRect_Height - size_H) / 2 + size_H, new int[]{
        		getResources().getColor(R.color.mark_normal_light),
        		getResources().getColor(R.color.mark_normal_dark)
            }, null, Shader.TileMode.REPEAT);
        if (mIsBtnDown){
        	paint.setShader(shader_Mark_Down);
        }
        else{
        	paint.setShader(shader_Mark_Nomal);
        }
        // 描画
        canvas.drawPath(path1, paint);
        paint.setShader(null);

        //----------------------------
        // 文字描画
        //----------------------------
        paint.setTextSize(mFont_size);
        paint.setColor(Color.BLACK);
        // A null string skips all text drawing; the boxes are still painted.
        if (mSelectedString != null) {
            // 長さ測定(文字1)
            float wordWidth_text1 = paint.measureText(mSelectedString);
            // 座標
            mString_x = mRect_Start_x + mInterval;
            if (mIsAlignCenter){
            	// When centring, the text is centred in the text area only: a 100-wide string
            	// starts at (250 - 100) / 2 = 75.
            	mString_x = mRect_Start_x + (mDisp_Width - wordWidth_text1) / 2;
            }
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Ascent is negative, so this shifts the baseline to centre the glyph box vertically;
            // if ascent were -26 and descent 7 at height 80, the baseline would be 40 + 9.5 =
            // 49.5.
            mString_y = mRect_Start_y + (mRect_Height / 2) - ((fontMetrics.ascent + fontMetrics.descent) / 2);
            // 描画
            canvas.drawText(mSelectedString, mString_x, mString_y, paint);
        }
    }

    // イベント(タッチ)
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Strict comparisons mean a touch exactly on the button's edge does not press it; with
			// the defaults the button spans x 250 to 340 and y 0 to 80.
			if (event.getX() < (mRect_Start_x + mDisp_Width + mBtn_Width) &&
					event.getX() > (mRect_Start_x + mDisp_Width + 0) &&
					event.getY() < (mRect_Start_y + mRect_Height) &&
					event.getY() > (mRect_Start_y + 0)){
			        	mIsBtnDown = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Leaving the button clears the press for good; coming back inside during the same
			// gesture does not restore it.
			if (event.getX() > (mRect_Start_x + mDisp_Width + mBtn_Width) ||
					event.getX() < (mRect_Start_x + mDisp_Width + 0) ||
					event.getY() > (mRect_Start_y + mRect_Height) ||
					event.getY() < (mRect_Start_y + 0)){
			        	mIsBtnDown = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A click fires only if the press began on the button and the finger never left it.
			if (mIsBtnDown){
				mIsBtnDown = false;
				CliLsn.OnClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A parent took the gesture: the press ends without a click.
			mIsBtnDown = false;
			break;
        }
        // Every event redraws the view, so the pressed and normal looks switch at once; returning
        // true keeps the rest of the gesture coming to this view.
        invalidate();
        return true;
    }

    // イベント(クリック)
    public void SetOnSelectedListener(OnSelectedClickedListener l) {
        CliLsn = l;
    }

}
