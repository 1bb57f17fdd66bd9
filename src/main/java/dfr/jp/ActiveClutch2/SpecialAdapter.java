/*
 * A SimpleAdapter that tints each row by its "ItemType" value. getView lets the base class bind
 * the row, then reads the same position from the list kept by the constructor and maps types 0 to
 * 4 to green, yellow, red, light grey and magenta; any other number leaves the row transparent.
 */
package dfr.jp.ActiveClutch2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialAdapter extends SimpleAdapter {

	public SpecialAdapter(Context context,List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
	super(context, data, resource, from, to);

	// Unchecked cast: the rows must really be HashMap<String,String>, and since this is the same
	// list the base adapter binds from, positions line up.
	mDatalist = (List<HashMap<String, String>>) data;
}
    
    public static final int TYPE_SEND =0;
    public static final int TYPE_RECEIVE =1;
    public static final int TYPE_ERROR =2;
    public static final int TYPE_REMARK =3;
    public static final int TYPE_COMMUNICATE =4;
    
    private List<HashMap<String, String>> mDatalist;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
        String itemtype = mDatalist.get(position).get("ItemType");
        
		int backgroundColor = Color.TRANSPARENT;
		
		// Every row needs an integer string under "ItemType"; a missing or non-numeric value makes
		// parseInt throw.
		switch (Integer.parseInt(itemtype)) {
		 case TYPE_SEND:
			 backgroundColor = Color.GREEN;
             break;
         case TYPE_RECEIVE:
        	 backgroundColor = Color.YELLOW;
             break;
         case TYPE_ERROR:
        	 backgroundColor = Color.RED;
             break;
         case TYPE_REMARK:
        	 backgroundColor = Color.LTGRAY;
             break;
         case TYPE_COMMUNICATE:
        	 backgroundColor = Color.MAGENTA;
             break;
         default:
        	 break;
         }
		
	    view.setBackgroundColor(backgroundColor);
	    // An alpha of 75 out of 255 makes the tint about 30% opaque, applied to the color drawable
	    // set just above.
	    view.getBackground().setAlpha(75);
		
		return view;
	}

}
