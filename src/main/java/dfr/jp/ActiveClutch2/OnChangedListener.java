/*
 * Callback that hands a single boolean value to its implementer.
 */
package dfr.jp.ActiveClutch2;

public interface OnChangedListener {
	public void OnChanged(boolean value);
}
