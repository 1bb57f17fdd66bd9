/*
 * Callback receiving a boolean checked state in OnChanged.
 */
package dfr.jp.ActiveClutch;

public interface OnChangedListener {
	public void OnChanged(boolean isChecked);
}
