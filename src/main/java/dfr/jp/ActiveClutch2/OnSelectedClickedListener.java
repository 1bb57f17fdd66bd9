/*
 * Callback with no arguments, invoked to signal a click.
 */
package dfr.jp.ActiveClutch2;

public interface OnSelectedClickedListener {
	public void OnClick();
}
