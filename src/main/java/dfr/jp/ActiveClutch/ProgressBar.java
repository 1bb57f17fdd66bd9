/*
 * Draws a vertical bar gauge as a custom Android view: a title, a gradient background, a progress
 * bar scaled between the smallest and largest point values, a labelled line for each point and a
 * large outlined result text. Callers set geometry, title, layout type and the point list through
 * Init, then push live values with the SetProgress overloads, SetRevx and SetMode. Init and
 * SetPoints recompute the scale range from the points, and resetParm derives every size from the
 * rectangle dimensions. onDraw then reads all of this shared state on each redraw.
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
import android.view.View;

import dfr.jp.ActiveClutch2.R;

import java.util.ArrayList;
import java.util.List;

public class ProgressBar extends View
{
    /**
     * These values are compared against both mType (layout) and mMode (bar colours); layout type 2
     * is also tested as a bare literal in onDraw.
     */
    public static final int AUTO_MODE = 0;
    public static final int LAUNCH_MODE = 1;
    public static final int MAINTEN_MODE = 4;
    /**
     * In LAUNCH layout, TITLE_2 and TITLE_3 are drawn right after the title at 0.6 and 0.75 of the
     * title font size.
     */
    public static final String TITLE_2 = "x";
    public static final String TITLE_3 = "10rpm";
    public static final String TITLE_4 = "rpm";

    /**
     * Layout type: it selects the title style, the left label margin, where point labels sit, and
     * whether the bar grows from a zero line (type 2).
     */
    private int mType;
    private int mProgress = 0;      //Gap Value
    private int mProgress2 = 0;     //Percentage
    private int mProgress3 = 0;     //Change to G
    private String mResult = "";    //String Display in Rect
    private int mRevx = 0;          //REV x Value
    /**
     * Selects only the bar's colour palette in onDraw; it has no effect on layout.
     */
    private int mMode = AUTO_MODE;  //Mode
    private String mTitle = "";    //Title
    /**
     * Both scale bounds are replaced by the smallest and largest point value whenever Init or
     * SetPoints runs; until then the scale is 0 to 999.
     */
    private int mScale_MIN = 0;    //Scale MIN
    private int mScale_MAX = 999;    //Scale MAX

    //Variable Init from Layout
    private float mRect_Width = 220f;
    private float mRect_Height = 500f;
    /**
     * Multiplies the result font size and outline thickness at the end of resetParm; ResultYPer
     * multiplies the y of the centred texts in onDraw.
     */
    private float mResult_Font_Percentage = 1f;
    private float mResult_Y_Percentage = 1f;
    /**
     * Each element is cast to PosPoint in onDraw, findMin and findMax, so anything else in the
     * list throws ClassCastException.
     */
    List <Object> mPoints = new ArrayList <Object>();
    /**
     * When true, a larger value is drawn lower: bar and point y are measured down from the title
     * space instead of up from the bottom space.
     */
    private boolean mIsReverse = false;

    //Others
    private float mRect_Start_X;

    //Fixed Parameter
    private float mInterval;
    private float mTitle_Space_Height;
    private float mTitle_Font_Size;
    private float mBottom_Space_Height;
    private float mRoundAngle;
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
     * The constructors derive sizes from the default 220 x 500 rectangle with an empty title and
     * an empty point list, so no scale range is computed until Init or SetPoints.
     */
    public ProgressBar(Context context) {
        super(context);
        this.setFocusable(true);
        resetParm();
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(true);
        resetParm();
    }


    /**
     * Fields are assigned before resetParm because it reads mType, mTitle and the sizes. findMin
     * and findMax read mPoints.get(0), so points must hold at least one entry.
     */
    public void Init(float width,float height,String title,float resultFontPer,float ResultYPer,
                     int type, boolean isReverse, List <Object> points)
    {
        mRect_Width = width;
        mRect_Height = height;
        mTitle = title;
        mResult_Font_Percentage = resultFontPer;
        mResult_Y_Percentage = ResultYPer;
        mType = type;
        mPoints = points;
        mIsReverse = isReverse;

        resetParm();
        findMin();
        findMax();

        // Only a redraw is requested; a new size takes effect through onMeasure on the next layout
        // pass.
        this.invalidate();
    }

    private void resetParm()
    {
        // Reset and initialize all parameters

        mInterval = mRect_Width *0.1f;
        mTitle_Space_Height = mRect_Height *0.08f;
        mTitle_Font_Size = mRect_Height *0.055f;
        if(mType==LAUNCH_MODE){mTitle_Font_Size *= 0.8f;}
        mBottom_Space_Height=mRect_Height *0.05f;
        mRoundAngle = mRect_Width *0.1f;
        mPoint_Line_thickness = mRect_Height *0.005f;
        mPoint_Font_Size = mRect_Height *0.042f;
        // The result font is 1.3 times the width (286 for 220). The progress fonts are derived
        // from it before the percentage scaling at the end, so they ignore
        // mResult_Font_Percentage: 85.8 and 51.48.
        mResult_Font_Size = mRect_Width * 1.3f;
        mProgress_Font_Size = mResult_Font_Size * 0.3f;
        mProgress2_Font_Size = mProgress_Font_Size * 0.6f;
        // Outline offsets for 500 high: result 3.75, progress 1.875, progress2 1.125, REV x band
        // 7.5.
        mResult_thickness = mPoint_Line_thickness *1.5f;//Result thickness
        mProgress_thickness = mResult_thickness * 0.5f;
        mProgress2_thickness = mProgress_thickness * 0.6f;
        mRevx_thickness = mPoint_Line_thickness * 3f;//REV x thickness

        //Judge the string length and decide the TRect X Zoom
        Paint myDrawPaint =new Paint();
        myDrawPaint.setTextSize(mTitle_Font_Size);
        float wordWidth = myDrawPaint.measureText(mTitle);
        // When the title fits, there is no margin. For AUTO and LAUNCH it is overwritten just
        // below, so this margin only takes effect for other types.
        mRect_Start_X = 0;
        // Example: a title 260 wide over a 220 rectangle gives a margin of 20 per side.
        if(wordWidth>mRect_Width){mRect_Start_X = (wordWidth-mRect_Width)/2f;} //Over Width

        //Judge the string length and decide the TRect X Zoom
        myDrawPaint.setTextSize(mPoint_Font_Size);
        // For AUTO and LAUNCH the margin becomes the width of "999" at the point font, which
        // leaves room for the numeric values drawn at x = 0.
        wordWidth = myDrawPaint.measureText("999");
        switch(mType)
        {
            case AUTO_MODE:
            case LAUNCH_MODE:
                mRect_Start_X = wordWidth;//Reserve the point value
                break;
            default://Maintain mRect_Start_X
                break;
        }

        // Applied last so only the result text, not the derived progress fonts, follows the
        // percentage.
        mResult_Font_Size *= mResult_Font_Percentage;
        mResult_thickness *= mResult_Font_Percentage;
    }

    //Set the progress info
    public void SetProgress(int progress,int progress2,String result)
    {
        // This overload leaves mProgress3 and mRevx at their previous values.
        mProgress = progress;
        mProgress2 = progress2;
        mResult = result;
        this.invalidate();
    }

    //Set the progress info
    public void SetProgress(int progress,int progress2,int progress3,String result)
    {
        // Sets mProgress3 as well, which feeds the G part of the AUTO layout's "(P…/G…)" text.
        mProgress = progress;
        mProgress2 = progress2;
        mProgress3 = progress3;
        mResult = result;
        this.invalidate();
    }

    //Set the progress info
    public void SetProgress(int progress,int progress2,String result,int revx)
    {
        // Sets the REV x value too; it is drawn only in LAUNCH layout.
        mProgress = progress;
        mProgress2 = progress2;
        mResult = result;
        mRevx = revx;
        this.invalidate();
    }

    //Set the Revx info
    public void SetRevx(int revx)
    {
        mRevx = revx;
        this.invalidate();
    }

    //Set the mode info
    public void SetMode(int mode)
    {
        // No invalidate here, so the new palette appears on the next redraw.
        mMode = mode;
    }

    //Return the Points info
    public List <Object> GetPoints(){ return mPoints; }

    //Set the Points info
    public void SetPoints(List <Object> points)
    {
        // The list reference is kept as given (and GetPoints returns the same object). Changing
        // its contents later does not update the scale until SetPoints or Init runs again.
        mPoints = points;
        findMin();
        findMax();
        this.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the size comes only from the configured rectangle and
        // margin.
        this.setMeasuredDimension((int)(mRect_Width +  mRect_Start_X *2f), (int)(mRect_Height));
    }

    @SuppressLint("DrawAllocation") @Override
    protected void onDraw(Canvas canvas) {
        Paint myDrawPaint = new Paint();
        myDrawPaint.setAntiAlias(true);

        //Draw Title
        myDrawPaint.setColor(getResources().getColor(R.color.title_color));
        myDrawPaint.setTextSize(mTitle_Font_Size);
        float wordWidth = myDrawPaint.measureText(mTitle);
        Paint.FontMetrics fm = myDrawPaint.getFontMetrics();
        // Half of ascent plus descent is negative. Subtracting it from a y places the text's
        // visual centre on that y, and the same trick is used for every label below.
        float text_y = (fm.ascent+fm.descent)/2f;
        if(mType == LAUNCH_MODE){
            // The title starts at x = 0 and the suffixes follow at its measured width. All three
            // share the baseline computed from the full title size.
            canvas.drawText(mTitle, 0f, mTitle_Space_Height /2f - text_y, myDrawPaint);
            //Modify a few letters' size
            myDrawPaint.setTextSize(mTitle_Font_Size * 0.6f); //Title 2
            float wordWidth_Title_2 = myDrawPaint.measureText(TITLE_2);
            canvas.drawText(TITLE_2, wordWidth, mTitle_Space_Height /2f - text_y, myDrawPaint);
            myDrawPaint.setTextSize(mTitle_Font_Size * 0.75f); //Title 3
            canvas.drawText(TITLE_3, wordWidth + wordWidth_Title_2, mTitle_Space_Height /2f - text_y, myDrawPaint);
        }
        else{
            canvas.drawText(mTitle, (mRect_Width-wordWidth)/2f+ mRect_Start_X, mTitle_Space_Height /2f - text_y, myDrawPaint);
        }

        //Draw Rectangle Background
        RectF rect_Bg = new RectF(mRect_Start_X, mTitle_Space_Height,
                mRect_Start_X + mRect_Width, mRect_Height- mBottom_Space_Height);
        // The gradient spans the canvas height with stops at 0 and 0.3, so everything below 30
        // percent of the height is the bottom colour.
        Shader shader_bg=new LinearGradient(0,0,0,canvas.getHeight(),
                new int[]{getResources().getColor(R.color.backgroundtop),
                        getResources().getColor(R.color.backgroundbottom)},
                new float[]{0,0.3f},Shader.TileMode.REPEAT );
        myDrawPaint.setShader(shader_bg);
        canvas.drawRoundRect(rect_Bg,0,0, myDrawPaint);//Draw Rect Background
        // Clearing the shader keeps the background gradient off the next draws, which set their
        // own shader or colour.
        myDrawPaint.setShader(null);

        //Draw Progress Rectangle
        float height = ( mRect_Height - mTitle_Space_Height - mBottom_Space_Height ) / ( mScale_MAX - mScale_MIN )
                * ( mProgress - mScale_MIN);
        // Height maps mProgress linearly onto the track (height minus title and bottom space).
        // Example: 500 high gives a track of 435; with scale 0..100 and progress 20, height = 4.35
        // * 20 = 87. zero_Y is where value 0 falls, counted from the top: scale -50..100 gives 40
        // + 2.9 * 100 = 330.
        float zero_Y = mTitle_Space_Height + ( mRect_Height - mTitle_Space_Height - mBottom_Space_Height ) /
                ( mScale_MAX - mScale_MIN ) * mScale_MAX;//0 position
        float Progress_Y1 = 0f;
        float Progress_Y_bottom = 0f;

        // Outside type 2 the bar height stays within 0 and the track length; type 2 recomputes
        // height below and may make it negative.
        if(height < 0) height = 0;
        if(height > mRect_Height - mTitle_Space_Height - mBottom_Space_Height){
            height = mRect_Height - mTitle_Space_Height - mBottom_Space_Height;
        }

        //Calculate 0 position of REV
        //Set maxi, mini for REV Rectangle
        if(mType == 2){
            // Type 2 clamps against the values of the first and third points, which must exist;
            // the list positions matter here, not the scale bounds.
            PosPoint POSP = (PosPoint)( mPoints.get(0));
            int maxi=POSP.Value;//Set Max Point
            POSP = (PosPoint)( mPoints.get(2));
            int mini=POSP.Value;//Set Min Point

            if(mProgress>0) {
                // Positive values grow up from zero_Y. Example: zero_Y 330, title 40, max 100,
                // progress 30 gives height 290 / 100 * 30 = 87.
                height = ((zero_Y-mTitle_Space_Height)/mScale_MAX) * ((mProgress<=maxi)?mProgress:maxi);
            }
            else if (mProgress<0) {
                // Negative values give a negative height. With zero_Y 330, bottom space 25 and min
                // -50, progress -20 gives 145 / 50 * -20 = -58.
                height = (( mRect_Height - mBottom_Space_Height - zero_Y ) /  Math.abs(mScale_MIN))
                        * ((mProgress>=mini)?mProgress:mini);
            }
            else{
                height = 0;
            }
        }

        // Bar width is the rectangle minus the interval on each side: 220 - 44 = 176.
        float weight = mRect_Width - mInterval*2f;
        // Continuing the example, height 87 gives a top of 475 - 87 = 388, or 40 + 87 = 127 when
        // reversed.
        Progress_Y1 = mRect_Height -  mBottom_Space_Height - height;
        if(mIsReverse){
            Progress_Y1 = mTitle_Space_Height + height;
        }
        if(mType == 2){
            // Type 2 ignores mIsReverse and measures from the zero line. A height of -58 puts Y1
            // at 330 + 58 = 388, below zero_Y.
            Progress_Y1 = zero_Y - height;//If REV Mode...
        }
        // Clamping keeps the bar top inside the track however the height was obtained.
        if(Progress_Y1 < mTitle_Space_Height) {
            Progress_Y1 = mTitle_Space_Height;
        }
        if(Progress_Y1 > mRect_Height -  mBottom_Space_Height) {
            Progress_Y1 = mRect_Height - mBottom_Space_Height;
        }
        Progress_Y_bottom = mRect_Height -  mBottom_Space_Height;
        if(mType == 2){
            // In type 2 the bar's base is the zero line rather than the track bottom.
            Progress_Y_bottom = zero_Y;
        }

        RectF rectF_Progress = new RectF(mRect_Start_X + mInterval, Progress_Y1,
                mRect_Start_X + mInterval+ weight, Progress_Y_bottom);
        // A negative type 2 bar has Y1 below zero_Y. The rectangle is rebuilt with zero_Y as top
        // so that top stays above bottom (330 to 388 in the example).
        if(mType == 2 && mProgress<0){
            rectF_Progress = new RectF(mRect_Start_X + mInterval, Progress_Y_bottom,
                    mRect_Start_X + mInterval+ weight, Progress_Y1);//Turn up-side down
        }
        //Choose array by mode
        int[] colorShaderp;
        // An unknown mode falls back to the AUTO palette.
        switch(mMode)
        {
            case AUTO_MODE:
                colorShaderp = new int[] {getResources().getColor(R.color.color_bar_auto_1),
                        getResources().getColor(R.color.color_bar_auto_2),
                        getResources().getColor(R.color.color_bar_auto_3),
                        getResources().getColor(R.color.color_bar_auto_4)};
                break;
            case LAUNCH_MODE:
                colorShaderp = new int[] {getResources().getColor(R.color.color_bar_lounch_1),
                        getResources().getColor(R.color.color_bar_lounch_2),
                        getResources().getColor(R.color.color_bar_lounch_3),
                        getResources().getColor(R.color.color_bar_lounch_4)};
                break;
            case MAINTEN_MODE:
                colorShaderp = new int[] {getResources().getColor(R.color.color_bar_maint_1),
                        getResources().getColor(R.color.color_bar_maint_2),
                        getResources().getColor(R.color.color_bar_maint_3),
                        getResources().getColor(R.color.color_bar_maint_4)};
                break;
            default:
                colorShaderp = new int[] {getResources().getColor(R.color.color_bar_auto_1),
                        getResources().getColor(R.color.color_bar_auto_2),
                        getResources().getColor(R.color.color_bar_auto_3),
                        getResources().getColor(R.color.color_bar_auto_4)};
                break;
        }
        // The gradient runs horizontally across the bar's width at fixed stops, so the colour
        // changes left to right, not with the value.
        Shader shader2=new LinearGradient(
                mRect_Start_X+mInterval, mRect_Height,
                mRect_Start_X+mInterval+weight,mRect_Height,
                colorShaderp,
                new float[]{0.01f,0.15f,0.55f,0.95f},Shader.TileMode.REPEAT );
        //Set Paint Shader
        myDrawPaint.setShader(shader2);
        // The rounded bar is drawn first; the square rectangle below is painted over its lower
        // part with the same shader.
        canvas.drawRoundRect(rectF_Progress, mRoundAngle, mRoundAngle, myDrawPaint);//Draw progress Rect (Bar)
        //Overlay color (transparent)
        float trans_Y1 = Progress_Y_bottom - height/ 2f;
        if(mIsReverse){
            // When reversed, the overlay covers half of the unfilled part of the track, measured
            // up from the bottom.
            trans_Y1 = Progress_Y_bottom - (( mRect_Height - mTitle_Space_Height - mBottom_Space_Height ) - height) / 2f;
        }
        // Outside type 2 the overlay never starts below the bar base. In type 2 a negative height
        // puts it below zero_Y, and it is flipped just after.
        if(mType != 2 && trans_Y1 > Progress_Y_bottom) {
            trans_Y1 = Progress_Y_bottom;//Otherwise reserve the negative color
        }
        RectF rectF_trans = new RectF(mRect_Start_X + mInterval, trans_Y1,
                mRect_Start_X + mInterval+ weight, Progress_Y_bottom);
        if(mType == 2 && mProgress <0){
            rectF_trans= new RectF(mRect_Start_X + mInterval, Progress_Y_bottom,
                    mRect_Start_X + mInterval + weight, trans_Y1);//Turn up-side down
        }
        //Draw overlay Rect (Bar)
        canvas.drawRect(rectF_trans, myDrawPaint);
        myDrawPaint.setShader(null);

        //Darw Horizental Line
        myDrawPaint.setStrokeWidth(mPoint_Line_thickness);
        myDrawPaint.setStyle(Paint.Style.FILL);

        for(int i = 0;i<mPoints.size();i++){
            //Set name, value from Object list
            PosPoint POSP = (PosPoint)( mPoints.get(i) );
            String name = POSP.Name; int value = POSP.Value;
            myDrawPaint.setColor(getResources().getColor(R.color.point_line_color));

            //Calculate the point's Y1 position (drawing the line)
            float point_height =  ( mRect_Height - mTitle_Space_Height - mBottom_Space_Height ) /
                    ( mScale_MAX - mScale_MIN ) * ( value - mScale_MIN);
            // Each point uses the same linear mapping as the bar, so a point whose value equals
            // mProgress lines up with the bar top.
            float point_Y1 = mRect_Height -  mBottom_Space_Height - point_height;
            if(mIsReverse){
                point_Y1 = mTitle_Space_Height +  point_height;
            }
            canvas.drawLine( mRect_Start_X, point_Y1 , mRect_Start_X+ mRect_Width, point_Y1, myDrawPaint);

            //Draw Point values texts (Name)
            myDrawPaint.setColor(Color.WHITE);//White
            myDrawPaint.setTextSize(mPoint_Font_Size);
            myDrawPaint.setFakeBoldText(false);//No Bold
            wordWidth = myDrawPaint.measureText(name);
            fm = myDrawPaint.getFontMetrics();
            text_y = (fm.ascent+fm.descent)/2f;
            // The name sits just right of the margin for AUTO and LAUNCH, is centred in the
            // rectangle for type 2, and starts at the margin otherwise.
            float text_x_Name = mRect_Start_X;
            if(mType == AUTO_MODE || mType == LAUNCH_MODE){
                text_x_Name *= 1.1f;
            }
            else if(mType == 2){
                text_x_Name += (mRect_Width - wordWidth) / 2f;//Text Center Align
            }
            // LAUNCH layout hides a point whose name is exactly "0"; its numeric value is still
            // drawn below.
            if(!(mType == LAUNCH_MODE && name.equals("0"))){
                canvas.drawText(name, text_x_Name, point_Y1 - text_y, myDrawPaint);
            }

            //Draw Point values (Value) texts if Mode = AUTO or LAUNCH
            if( mType == AUTO_MODE || mType == LAUNCH_MODE ){
                // Values are drawn at x = 0, inside the "999"-wide margin reserved for AUTO and
                // LAUNCH in resetParm.
                float text_x_Value = 0f;
                canvas.drawText(String.valueOf(value), text_x_Value, point_Y1 - text_y, myDrawPaint);//Draw Point Value
            }
        }

        //Draw REV x Rect
        if(mType == LAUNCH_MODE){
            // LAUNCH layout adds a REV x marker at mRevx on the same scale as the points; it is
            // not clamped to the track.
            String name = "X";

            myDrawPaint.setColor(getResources().getColor(R.color.revx_line_color));

            //Calculate the point's Y1 position (drawing the line)
            float point_height =  ( mRect_Height - mTitle_Space_Height - mBottom_Space_Height ) /
                    ( mScale_MAX - mScale_MIN ) * ( mRevx - mScale_MIN);
            float point_Y1 = mRect_Height -  mBottom_Space_Height - point_height;
            if(mIsReverse){
                point_Y1 = mTitle_Space_Height +  point_height;
            }

            // The marker is a band mRevx_thickness tall, hanging down from the mapped y.
            canvas.drawRect( mRect_Start_X, point_Y1,
                    mRect_Start_X+ mRect_Width, point_Y1+ mRevx_thickness, myDrawPaint);//Draw Rect

            //Draw REV x texts (Name)
            myDrawPaint.setColor(Color.WHITE);//白
            myDrawPaint.setTextSize(mPoint_Font_Size);
            myDrawPaint.setFakeBoldText(false);//Off the bold font
            wordWidth = myDrawPaint.measureText(name);
            fm = myDrawPaint.getFontMetrics();
            text_y = (fm.ascent+fm.descent)/2f;
            float text_x_Name = mRect_Start_X * 1.1f;//Text Start X
            // Adding half the band thickness centres the label on the band rather than on its top
            // edge.
            canvas.drawText(name, text_x_Name, point_Y1 - text_y + mRevx_thickness /2f, myDrawPaint);//Draw REX x

            //Draw REV x values (Value) texts
            float text_x_Value = 0f;
            canvas.drawText(String.valueOf(mRevx), text_x_Value, point_Y1 - text_y + mRevx_thickness /2f, myDrawPaint);//Draw REV x Value
        }

        //Write progress value
        myDrawPaint.setColor(Color.WHITE);//White
        myDrawPaint.setTextSize(mResult_Font_Size);
        // The result is centred on the rectangle at half the view height. The Y percentage scales
        // that whole y, including the text-centring offset.
        wordWidth = myDrawPaint.measureText(mResult);
        fm = myDrawPaint.getFontMetrics();
        text_y = (fm.ascent+fm.descent)/2f;

        float result_X = mRect_Start_X+ (mRect_Width -wordWidth)/2f;//X Center
        float result_Y = (mRect_Height/2f - text_y)*mResult_Y_Percentage;
        // Eight white copies offset by the thickness in all directions, then one black copy on
        // top, give black text with a white outline.
        canvas.drawText(mResult, result_X + mResult_thickness, result_Y, myDrawPaint);//Draw Result
        canvas.drawText(mResult, result_X -mResult_thickness, result_Y, myDrawPaint);
        canvas.drawText(mResult, result_X, result_Y + mResult_thickness, myDrawPaint);
        canvas.drawText(mResult, result_X, result_Y -mResult_thickness, myDrawPaint);
        canvas.drawText(mResult, result_X + mResult_thickness, result_Y + mResult_thickness, myDrawPaint);
        canvas.drawText(mResult, result_X -mResult_thickness, result_Y + mResult_thickness, myDrawPaint);
        canvas.drawText(mResult, result_X + mResult_thickness, result_Y - mResult_thickness, myDrawPaint);
        canvas.drawText(mResult, result_X -mResult_thickness, result_Y - mResult_thickness, myDrawPaint);
        myDrawPaint.setColor(Color.BLACK);//Black
        canvas.drawText(mResult, result_X, result_Y, myDrawPaint);

        //Set progress2 text (percentage)
        if(mType == AUTO_MODE ){
            // AUTO layout adds the raw mProgress below the result, at 71 percent of the height, in
            // the same outlined style with the smaller progress thickness.
            myDrawPaint.setColor(Color.WHITE);//White
            myDrawPaint.setTextSize(mProgress_Font_Size);
            wordWidth = myDrawPaint.measureText(String.valueOf(mProgress));
            fm = myDrawPaint.getFontMetrics();
            text_y = (fm.ascent+fm.descent)/2f;

            float result_Progress_X = mRect_Start_X+ (mRect_Width -wordWidth)/2f;//X Center
            float result_Progress_Y = (mRect_Height*0.71f - text_y)*mResult_Y_Percentage;
            canvas.drawText(String.valueOf(mProgress), result_Progress_X + mProgress_thickness, result_Progress_Y, myDrawPaint);
            canvas.drawText(String.valueOf(mProgress), result_Progress_X -mProgress_thickness, result_Progress_Y, myDrawPaint);
            canvas.drawText(String.valueOf(mProgress), result_Progress_X, result_Progress_Y + mProgress_thickness, myDrawPaint);
            canvas.drawText(String.valueOf(mProgress), result_Progress_X, result_Progress_Y -mProgress_thickness, myDrawPaint);
            canvas.drawText(String.valueOf(mProgress), result_Progress_X + mProgress_thickness, result_Progress_Y + mProgress_thickness, myDrawPaint);
            canvas.drawText(String.valueOf(mProgress), result_Progress_X -mProgress_thickness, result_Progress_Y + mProgress_thickness, myDrawPaint);
            canvas.drawText(String.valueOf(mProgress), result_Progress_X + mProgress_thickness, result_Progress_Y - mProgress_thickness, myDrawPaint);
            canvas.drawText(String.valueOf(mProgress), result_Progress_X -mProgress_thickness, result_Progress_Y - mProgress_thickness, myDrawPaint);
            myDrawPaint.setColor(Color.BLACK);//Black
            canvas.drawText(String.valueOf(mProgress), result_Progress_X, result_Progress_Y, myDrawPaint);

            //P / G text
            String sProgress2 = "(P" + String.valueOf(mProgress2) + "/G" + String.valueOf(mProgress3) + ")";
            // Example: mProgress2 12 and mProgress3 3 give "(P12/G3)", drawn at 81 percent of the
            // height.
            myDrawPaint.setColor(Color.WHITE);//White
            myDrawPaint.setTextSize(mProgress2_Font_Size);
            wordWidth = myDrawPaint.measureText(sProgress2);
            fm = myDrawPaint.getFontMetrics();
            text_y = (fm.ascent+fm.descent)/2f;

            result_Progress_X = mRect_Start_X+ (mRect_Width -wordWidth)/2f;//X Center
            result_Progress_Y = (mRect_Height*0.81f - text_y)*mResult_Y_Percentage;
            canvas.drawText(sProgress2, result_Progress_X + mProgress2_thickness, result_Progress_Y, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X -mProgress2_thickness, result_Progress_Y, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X, result_Progress_Y + mProgress2_thickness, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X, result_Progress_Y -mProgress2_thickness, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X + mProgress2_thickness, result_Progress_Y + mProgress2_thickness, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X -mProgress2_thickness, result_Progress_Y + mProgress2_thickness, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X + mProgress2_thickness, result_Progress_Y - mProgress2_thickness, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X -mProgress2_thickness, result_Progress_Y - mProgress2_thickness, myDrawPaint);
            myDrawPaint.setColor(Color.BLACK);//Black
            canvas.drawText(sProgress2, result_Progress_X, result_Progress_Y, myDrawPaint);
        }
        if(mType == LAUNCH_MODE ){
            String sProgress2 = "(" + String.valueOf(mProgress2) + ")";
            myDrawPaint.setColor(Color.WHITE);//White
            // LAUNCH layout shows only mProgress2 in brackets, 1.4 times the progress2 font, at 60
            // percent of the height.
            myDrawPaint.setTextSize(mProgress2_Font_Size*1.4f);
            wordWidth = myDrawPaint.measureText(sProgress2);
            fm = myDrawPaint.getFontMetrics();
            text_y = (fm.ascent+fm.descent)/2f;

            float result_Progress_X = mRect_Start_X+ (mRect_Width -wordWidth)/2f;//X Center
            float result_Progress_Y = (mRect_Height*0.6f - text_y)*mResult_Y_Percentage;
            canvas.drawText(sProgress2, result_Progress_X + mProgress2_thickness, result_Progress_Y, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X -mProgress2_thickness, result_Progress_Y, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X, result_Progress_Y + mProgress2_thickness, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X, result_Progress_Y -mProgress2_thickness, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X + mProgress2_thickness, result_Progress_Y + mProgress2_thickness, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X -mProgress2_thickness, result_Progress_Y + mProgress2_thickness, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X + mProgress2_thickness, result_Progress_Y - mProgress2_thickness, myDrawPaint);
            canvas.drawText(sProgress2, result_Progress_X -mProgress2_thickness, result_Progress_Y - mProgress2_thickness, myDrawPaint);
            myDrawPaint.setColor(Color.BLACK);//Black
            canvas.drawText(sProgress2, result_Progress_X, result_Progress_Y, myDrawPaint);
        }
    }

    //Sort out the min value of scale from points
    private void findMin()
    {
        // A linear scan starting from the first element; an empty list throws
        // IndexOutOfBoundsException at get(0). Duplicates do not matter.
        int k,nMin=((PosPoint) mPoints.get(0)).Value;
        for(k=1;k<mPoints.size();k++)
            if(((PosPoint) mPoints.get(k)).Value < nMin) nMin = ((PosPoint) mPoints.get(k)).Value;
        mScale_MIN = nMin;
    }

    //Sort out the max value of scale from points
    private void findMax()
    {
        // Same scan for the largest value. If every point has one value, min equals max, and the
        // scale's span becomes zero.
        int k,nMax=((PosPoint) mPoints.get(0)).Value;
        for(k=1;k<mPoints.size();k++)
            if(((PosPoint) mPoints.get(k)).Value > nMax) nMax = ((PosPoint) mPoints.get(k)).Value;
        mScale_MAX = nMax;
    }

    //Draw outlined texts using 4 position pattern
    private void writeShadowText(Canvas canvas, float result_X, float result_Y, float fontSize, String text)
    {
        // Draws four offset white copies and one black copy. The offset is always
        // mResult_thickness, whatever fontSize is passed.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setTextSize(fontSize);
        canvas.drawText(text, result_X + mResult_thickness, result_Y, paint);	//右
        canvas.drawText(text, result_X -mResult_thickness, result_Y, paint);	//左
        canvas.drawText(text, result_X, result_Y + mResult_thickness, paint);	//下
        canvas.drawText(text, result_X, result_Y -mResult_thickness, paint);	//上
        paint.setColor(Color.BLACK);	//front black
        canvas.drawText(text, result_X, result_Y, paint);
    }
}
