/*
 * Callback given the bar and the value of a selected point.
 */
package dfr.jp.ActiveClutch;

public interface OnPointSelectedListener {
	public void OnSelected(PointSettingBar psb, int num);
}
