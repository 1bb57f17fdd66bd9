package dfr.jp.ActiveClutch;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LockableViewPager	extends ViewPager  {
	private Context mContext;
	private boolean willIntercept	=	true;

	public LockableViewPager(Context context)  {
	    super(context);
	    mContext = context;
	}

	public LockableViewPager(Context context,AttributeSet attrs)  {
	    super(context,attrs);
	    mContext = context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	      // With interception off, the pager never takes a gesture from its children. A swipe that
	      // no child consumes still reaches the pager itself and can change pages.
	      return willIntercept ? super.onInterceptTouchEvent(event) : false;
	}

	public void setTouchIntercept(boolean value) {
	      willIntercept = value;
	}
}
