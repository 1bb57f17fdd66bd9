/*
 * Colours each row of a SimpleAdapter list by a message type stored in that row's data. getView
 * lets the base class bind the row, then reads the row map's "ItemType" string from the same list
 * given to the constructor and tints the row background.
 */
package dfr.jp.ActiveClutch;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialAdapter extends SimpleAdapter {
	
	/**
	 * The same list handed to the base adapter, kept so getView can read fields of each row.
	 */
	private List<? extends Map<String, ?>> mDatalist;
	public SpecialAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mDatalist = data;
	}

	public static final int TYPE_SEND = 0;
	public static final int TYPE_RECEIVE = 1;
	public static final int TYPE_ERROR = 2;
	public static final int TYPE_REMARK = 3;
	public static final int TYPE_COMMUNICATE = 4;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		int backcolor = 0;
		// Each row must be a HashMap holding ItemType as a decimal string, since both casts and
		// parseInt run on every row.
		int listitemtype = Integer.parseInt((String) ((HashMap<String, ?>) mDatalist.get(position)).get("ItemType"));
		switch(listitemtype)
		{
		case TYPE_SEND:
			backcolor = Color.GREEN;
			break;
		case TYPE_RECEIVE:
			backcolor = Color.YELLOW;
			break;
		case TYPE_ERROR:
			backcolor = Color.RED;
			break;
		case TYPE_REMARK:
			backcolor = Color.LTGRAY;
			break;
		case TYPE_COMMUNICATE:
			backcolor = Color.MAGENTA;
			break;
		default:
			break;
		}
        // An unknown type leaves colour 0, which is fully transparent; alpha 75 of 255 turns known
        // colours into a light tint behind the row text.
        view.setBackgroundColor(backcolor);
        view.getBackground().setAlpha(75);
        return view;
	}
}
