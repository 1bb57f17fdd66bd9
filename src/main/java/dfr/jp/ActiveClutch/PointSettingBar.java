/*
 * Draws a vertical scale under a title, with one horizontal line, left label and value block per
 * PosPoint, mapped linearly between the smallest and largest point values. Init must run first
 * with a non-empty list, which is kept by reference and shared through GetPoints. onDraw writes
 * each block's rectangle back into its PosPoint, and onTouch hit-tests those rectangles, selecting
 * only unlocked points. SetProgress then moves the selected point within the limits and, unless it
 * is free, between its neighbours, then rescales and redraws. The listener must be set before any
 * tap or SetProgress reaches a selection.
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

import java.util.ArrayList;
import java.util.List;

public class PointSettingBar extends	View implements	View.OnTouchListener{
	/**
	 * LOWMARK blocks always sit in column 2 (mod mOffsetScale), and ZEROMARK points get a line and
	 * a label but no block.
	 */
	public static final String LOWMARK	=	"Low";
	public static final String ZEROMARK	=	"O";

	/**
	 * mRect_Start_Y is never assigned and stays 0, while Init sets mRect_Start_X to leave room for
	 * the labels.
	 */
	private float	mRect_Start_X;
	private float	mRect_Start_Y;
	private float	mRect_Width	=	240.0f;
	private float	mRect_Height	=	500.0f;
	private float	mPoint_Font_Size;
	private float	mTitle_Font_Size;
	private float	mBottom_Space_Height;
	private float	mBorder_Thickness;
	private float	mTitle_Space_Height;
	private String	mTitle	=	"";
	private float	mBLOCK_W;
	private float	mBLOCK_H;
	private float	mBLOCK_FONT_SIZE;
	private float	mBLOCK_S_W;
	private float	mBLOCK_S_H;
	private float	mBLOCK_FONT_S_SIZE;

	/**
	 * The number of columns the blocks cycle through, by list index. It must be nonzero, since
	 * onDraw computes i % mOffsetScale.
	 */
	private int		mOffsetScale;

	List<Object> 	mPoints	=	new ArrayList<Object>();
	/**
	 * The ID of the selected point, or null for none, matched with equals against PosPoint.ID.
	 */
	private String 	mSelectedPointID	=	null;
	private OnPointSelectedListener	SelLsn;
	private boolean	mIsReverse	=	false;

	private float	mPass_Y	=	0.0f;
	private float	mPass_X	=	0.0f;

	/**
	 * The smallest and largest point values, refreshed by findMin and findMax after every Init and
	 * SetProgress.
	 */
	private int mScale_MIN;
	private int mScale_MAX;

	private int mLimit_MIN	=	0;
	private int mLimit_MAX	=	999;


	public PointSettingBar(Context context)  {
	    super(context);

	    setOnTouchListener(this);
	}

	public PointSettingBar(Context context,AttributeSet attrs)  {
	    super(context,attrs);

	    setOnTouchListener(this);
	}

	/**
	 * All sizes scale with height: at 500 the point font is 20, the title 22.5, the title band 75,
	 * the bottom band 15, the border 3, and a block 60 by 36 with font 30. The left margin is 1
	 * plus the width of "Brake" at the point font.
	 */
	public void Init(float width, float height, String title, boolean isReverse, int offsetScale, int limitmin, int limitmax, List<Object> points){
		mRect_Width		=	width;
		mRect_Height	=	height;
		mTitle			=	title;
		mPoints			=	points;
		mIsReverse		=	isReverse;
		mOffsetScale	=	offsetScale;
		mSelectedPointID=	null;

		mPoint_Font_Size		=	mRect_Height * 0.04f;
		mTitle_Font_Size		=	mRect_Height * 0.045f;
		mBottom_Space_Height	=	mRect_Height * 0.03f;
		mBorder_Thickness		=	mRect_Height * 0.006f;
		mTitle_Space_Height		=	mRect_Height * 0.15f;
		mBLOCK_W				=	mRect_Height * 0.12f;
		mBLOCK_H				=	mRect_Height * 0.072f;
		mBLOCK_FONT_SIZE		=	mRect_Height * 0.06f;
		// A selected block is drawn a third larger, so 60 by 36 becomes 80 by 48.
		mBLOCK_S_W				=	mBLOCK_W / 0.75f;
		mBLOCK_S_H				=	mBLOCK_H / 0.75f;
		mBLOCK_FONT_S_SIZE		=	mBLOCK_FONT_SIZE / 0.75f;

		Paint paint = new Paint();
		paint.setTextSize(mPoint_Font_Size);
		float wordWidth	= paint.measureText("Brake");
		mRect_Start_X			=	1 + wordWidth;

		mLimit_MIN		=	limitmin;
		mLimit_MAX		=	limitmax;

		// Both read element 0, so the list must not be empty.
		findMin();
		findMax();

		invalidate();
	}

	/**
	 * Only the point whose ID equals mSelectedPointID changes. With none selected the loop does
	 * nothing, but the scale is still recomputed and redrawn.
	 */
	public void SetProgress(int progress){
		for(int i=0; i < mPoints.size(); i++){
            PosPoint pp	=	(PosPoint) mPoints.get(i);
            if(pp.ID.equals(mSelectedPointID)){
            	// Neighbour bounds are the adjacent value, or the one beyond it when the adjacent
            	// point is free, and 999 and 0 when there is none. For values 10, 40 (free), 70
            	// with index 0 selected, value_Next is 70.
            	int value_Next=999;
            	int value_Before=0;
            	if(i+1 < mPoints.size()){
            		if(!((PosPoint) mPoints.get(i+1)).isFree){
            			value_Next = ((PosPoint) mPoints.get(i+1)).Value;
            		}
            		else{
            			if(i+2 < mPoints.size()){
                			value_Next = ((PosPoint) mPoints.get(i+2)).Value;
            			}
            		}
            	}
            	if(i-1 >= 0){
            		if(!((PosPoint) mPoints.get(i-1)).isFree){
            			value_Before = ((PosPoint) mPoints.get(i-1)).Value;
            		}
            		else{
            			if(i-2 >= 0){
                			value_Before = ((PosPoint) mPoints.get(i-2)).Value;
            			}
            		}
            	}

            	// Limits apply first, then neighbour bounds, and the lower bound is checked last
            	// and wins. With limits 0–100 and neighbours 30 and 60, progress 80 becomes 60.
            	if(progress < mLimit_MIN){
            		progress	=	mLimit_MIN;
            	}
            	if(progress > mLimit_MAX){
            		progress	=	mLimit_MAX;
            	}

            	pp.Value	=	progress;

            	// Free points are held only by the limits.
            	if(!pp.isFree){
                	if(pp.Value > value_Next){
                		pp.Value	=	value_Next;
                	}
                	if(pp.Value < value_Before){
                		pp.Value	=	value_Before;
                	}
            	}

                // Reinserts the same object at the same index, so order and contents are
                // unchanged.
                mPoints.remove(i);
                mPoints.add(i,pp);

                SelLsn.OnSelected(this, pp.Value);
            }
    	}
		findMin();
		findMax();
		invalidate();
	}

	/**
	 * Existing values are not re-clamped; the new limits apply from the next SetProgress.
	 */
	public void SetmLimit(int min, int max){
		mLimit_MIN	=	min;
		mLimit_MAX	=	max;
	}

	public void SelectClear(){
		mSelectedPointID = null;
		invalidate();
	}

	/**
	 * The live list, with values changed by SetProgress and rectangles written by onDraw.
	 */
	public List<Object> GetPoints(){
		return mPoints;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	   // Width is the margin plus the rectangle plus 30% of a selected block (24 px for an 80 px
	   // block). Height is the rectangle plus the bottom band, and the specs are ignored.
	   setMeasuredDimension(
			(int) (mRect_Start_X + mBLOCK_S_W * 0.3f + mRect_Width),
			(int) (mRect_Start_Y * 2 + mRect_Height + mBottom_Space_Height)
	   );
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);

	    //Title
	    paint.setColor(getResources().getColor(R.color.title_color));
	    paint.setTextSize(mTitle_Font_Size);
	    float wordWidth	= paint.measureText(mTitle);
	    float text_x	= mRect_Start_X + (mRect_Width - wordWidth)/2;
	    // A title wider than the bar is centred across the whole measured width instead.
	    if(wordWidth > mRect_Width){
	    	text_x	= (mRect_Start_X + (mBLOCK_S_W * 0.3f) + mRect_Width  - wordWidth)/2;
	    }

	    Paint.FontMetrics fm 	=	paint.getFontMetrics();
	    float wordHeight	= fm.ascent + fm.descent;
	    // Centres the title vertically in the title band; since ascent is negative, wordHeight is
	    // minus the glyph height.
	    float text_y	= (mTitle_Space_Height * 0.5f) - (wordHeight * 0.5f);
	    canvas.drawText(mTitle, text_x, text_y, paint );

	    //draw background
	    RectF rect_Bg = new RectF(mRect_Start_X, mRect_Start_Y + mTitle_Space_Height, mRect_Start_X + mRect_Width, mRect_Start_Y + mRect_Height - mBottom_Space_Height);
		// Colour stops sit at 10% and 70% of the gradient's length.
		Shader shader_bg = new LinearGradient(
				mRect_Start_X, mRect_Start_Y,
				mRect_Start_X, (mRect_Start_Y + mRect_Height - mBottom_Space_Height),
				new int[]{getResources().getColor(R.color.backgroundtop), getResources().getColor(R.color.backgroundbottom)},
	        	new float[]{0.1f, 0.7f},
	        	Shader.TileMode.REPEAT);
		paint.setShader(shader_bg);
	    canvas.drawRoundRect(rect_Bg, 0, 0, paint);
		paint.setShader(null);

	    paint.setStrokeWidth(3);
	    paint.setStyle(Paint.Style.FILL);

	    for(int i=0; i < mPoints.size(); i++){
	    	// Column offset by index: a width of 240 and three columns give 80 px steps, so index
	    	// 4 sits at 80.
	    	float	offset_x	=	((mRect_Width / mOffsetScale)) * (i%mOffsetScale);

	    	PosPoint pp	=	(PosPoint) mPoints.get(i);
	    	if(pp.ID.equals(LOWMARK)){
		    	offset_x =	(((mRect_Width / mOffsetScale)) * (2%mOffsetScale));
	    	}

	    	paint.setColor(getResources().getColor(R.color.point_line_color));

	    	// Linear map onto the usable height. For example, with height 500 there are 410 px, so
	    	// values 0–100 place 50 at 205. If all values are equal, the range counts as 1, so every
	    	// point sits at the bottom (the top when reversed).
	    	float point_y	=	(mRect_Height - mTitle_Space_Height - mBottom_Space_Height) / Math.max(mScale_MAX - mScale_MIN, 1) * (pp.Value - mScale_MIN);
	    	// Measured up from the bottom band, or down from the title band when reversed.
	    	float line_y	=	(mRect_Start_Y + mRect_Height - mBottom_Space_Height) - point_y;

	    	if(mIsReverse){
	    		line_y	=	(mRect_Start_Y + mTitle_Space_Height) + point_y;
	    	}

	    	canvas.drawLine(mRect_Start_X, line_y, mRect_Start_X + mRect_Width, line_y, paint);

			paint.setColor(Color.WHITE);
			paint.setTextSize(mPoint_Font_Size);
		    paint.setFakeBoldText(false);
		    Paint.FontMetrics fm2 	=	paint.getFontMetrics();
		    float wordHeight2	= fm2.ascent + fm2.descent;
			// The label sits at x = 0 in the left margin, centred on the line.
			canvas.drawText(pp.Name, 0, line_y - wordHeight2 * 0.5f, paint );

			if(!pp.ID.equals(ZEROMARK)){
				paint.setFakeBoldText(true);

				if(pp.ID.equals(mSelectedPointID)){
					paint.setColor(Color.YELLOW);
					RectF rect_Block_S_border = new RectF(mRect_Start_X + offset_x, line_y - (mBLOCK_S_H * 0.5f), mRect_Start_X + offset_x + mBLOCK_S_W, line_y + (mBLOCK_S_H * 0.5f));
					canvas.drawRoundRect(rect_Block_S_border, 0, 0, paint);

					paint.setColor(getResources().getColor(R.color.block_color));
					RectF rect_Block_S = new RectF(mRect_Start_X + offset_x + mBorder_Thickness, line_y - (mBLOCK_S_H * 0.5f) + mBorder_Thickness, mRect_Start_X + offset_x + mBLOCK_S_W - mBorder_Thickness, line_y + (mBLOCK_S_H * 0.5f) - mBorder_Thickness);
					canvas.drawRoundRect(rect_Block_S, 0, 0, paint);

					paint.setColor(Color.WHITE);
					paint.setTextSize(mBLOCK_FONT_S_SIZE);
					wordWidth	= paint.measureText(Integer.toString(pp.Value));
					float block_s_text_x	= mRect_Start_X + offset_x + (mBLOCK_S_W - wordWidth)/2;
					float block_s_text_y	= line_y - (paint.getFontMetrics().ascent + paint.getFontMetrics().descent)/2;
					canvas.drawText(Integer.toString(pp.Value), block_s_text_x, block_s_text_y, paint);

					// Hit rectangle for onTouch, sized to the block actually drawn.
					pp.Start_x = mRect_Start_X + offset_x;
					pp.Start_y = line_y - (mBLOCK_S_H * 0.5f);
					pp.End_x = mRect_Start_X + offset_x + mBLOCK_S_W;
					pp.End_y = line_y + (mBLOCK_S_H * 0.5f);
				}
				else{
					paint.setColor(getResources().getColor(R.color.block_color));
					RectF rect_Block = new RectF(mRect_Start_X + offset_x, line_y - (mBLOCK_H * 0.5f), mRect_Start_X + offset_x + mBLOCK_W, line_y + (mBLOCK_H* 0.5f));
					canvas.drawRoundRect(rect_Block, 0, 0, paint);

					paint.setColor(Color.WHITE);
					paint.setTextSize(mBLOCK_FONT_SIZE);
					wordWidth	= paint.measureText(Integer.toString(pp.Value));
					float block_text_x	= mRect_Start_X + offset_x + (mBLOCK_W - wordWidth)/2;
					float block_text_y	= line_y - (paint.getFontMetrics().ascent + paint.getFontMetrics().descent)/2;
					canvas.drawText(Integer.toString(pp.Value), block_text_x, block_text_y, paint);

					pp.Start_x = mRect_Start_X + offset_x;
					pp.Start_y = line_y - (mBLOCK_H * 0.5f);
					pp.End_x = mRect_Start_X + offset_x + mBLOCK_W;
					pp.End_y = line_y + (mBLOCK_H * 0.5f);
				}

                mPoints.remove(i);
                mPoints.add(i,pp);
			}
	    }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			mPass_X = event.getX();
			mPass_Y = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float now_X	=	event.getX();
			float now_Y	=	event.getY();

			// A tap is a release within 5 px of the press on both axes.
			if(java.lang.Math.abs(mPass_X - now_X) <= 5	&&	java.lang.Math.abs(mPass_Y - now_Y) <= 5){
				for(int i=0; i < mPoints.size(); i++){
		            PosPoint pp	=	(PosPoint) mPoints.get(i);
		            // The hit area extends 20 px past the block. The loop does not stop at a
		            // match, so overlapping points each notify the listener and the last one stays
		            // selected.
		            if(	(now_X >= pp.Start_x - 20) &&
		            	(now_X <= pp.End_x + 20) &&
		            	(now_Y >= pp.Start_y - 20) &&
		            	(now_Y <= pp.End_y + 20)){
		            	if(pp.isUnLocked){
                            mSelectedPointID=pp.ID;
                            SelLsn.OnSelected(this, pp.Value);
		            	}
		            }
		    	}
			}


			break;
		}

	    invalidate();

	    // Consuming every event keeps the following move and up events coming.
	    return true;
	}

	public void	SetOnPointSelected(OnPointSelectedListener l)	{
		SelLsn	=	l;
	}

	private void findMin()	{
	     int nMin = ((PosPoint) mPoints.get(0)).Value;
	     for(int k=1; k<mPoints.size(); k++){
	           if( ((PosPoint) mPoints.get(k)).Value < nMin ){
	               nMin = ((PosPoint) mPoints.get(k)).Value;
	           }
	     }
	     mScale_MIN = nMin;
	}

	private void findMax()	{
	     int nMax = ((PosPoint) mPoints.get(0)).Value;
	     for(int k=1; k<mPoints.size(); k++){
	           if( ((PosPoint) mPoints.get(k)).Value > nMax ){
	               nMax = ((PosPoint) mPoints.get(k)).Value;
	           }
	     }
	     mScale_MAX = nMax;
	}
}
