/*
 * Callback giving the PointSettingBar that fired it and a point's value.
 */
package dfr.jp.ActiveClutch2;

public interface OnPointSelectedListener {
	public void OnSelected(PointSettingBar sender,int value);
}
