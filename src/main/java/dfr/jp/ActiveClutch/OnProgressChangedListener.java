/*
 * Callback receiving an integer progress value in OnChanged.
 */
package dfr.jp.ActiveClutch;

public interface OnProgressChangedListener {
	public void OnChanged(int progress);
}
