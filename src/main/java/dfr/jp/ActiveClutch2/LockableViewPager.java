/*
 * A ViewPager whose swipe interception can be switched off: after setTouchIntercept(false),
 * onInterceptTouchEvent returns false, so touches go on to child views; passing true restores
 * normal paging.
 */
package dfr.jp.ActiveClutch2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockableViewPager extends ViewPager {
	  private Context mContext;
	  /**
	   * Starts true, so paging works until it is switched off.
	   */
	  private boolean willIntercept=true;
	  
	  public LockableViewPager(Context context) {
	    super(context);
	    this.mContext = context;
	  }

	  public LockableViewPager(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.mContext = context;
	  }

	  @Override
	  public boolean onInterceptTouchEvent(MotionEvent arg0) {
	      // インターセプト無効時はスクロールイベントを通さない
	      if (willIntercept) {
	          return super.onInterceptTouchEvent(arg0);
	      }   
	      return false;
	  }
	  
	  public void setTouchIntercept(boolean value)
	  {
		  willIntercept=value;
	  }

}
