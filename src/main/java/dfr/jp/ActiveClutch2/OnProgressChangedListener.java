/*
 * Callback that hands a single integer value to its implementer.
 */
package dfr.jp.ActiveClutch2;

public interface OnProgressChangedListener {
	public void OnChanged(int value);
}
