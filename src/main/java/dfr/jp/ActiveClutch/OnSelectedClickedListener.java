/*
 * Callback with a single no-argument method, OnClick.
 */
package dfr.jp.ActiveClutch;

public interface OnSelectedClickedListener{
	public void OnClick();
}
