/*
 * The @Before method starts MainActivity, selects the Makers tab and captures the mechanic-only
 * dialog that this shows. The tests then work that dialog: the check box gates OK and a confirmed
 * OK is not asked again, Cancel returns to the setting tab, and Back leaves it open. The last test
 * also shows the confirmation outlasts a restart.
 */
package dfr.jp.ActiveClutch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 11: the mechanic-only confirmation before the Makers settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MakersConfirmTest {
	private Host host;
	/**
	 * The dialog shown by selecting tab 2, which the tests compare against the latest dialog
	 * later.
	 */
	private AlertDialog dialog;

	@Before
	public void openMakers() throws Exception {
		host = new Host(true).start();
		host.selectTab(2);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
	}

	@After
	public void close() {
		host.close();
	}

	@Test
	public void okIsEnabledByTheCheckBoxAndIsRemembered() {
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// OK stays disabled until the check box is ticked.
		assertFalse(ok.isEnabled());
		((CheckBox) dialog.findViewById(R.id.checkBox1)).performClick();
		assertTrue(ok.isEnabled());
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After OK the pager stays on the Makers page, index 2.
		assertEquals(2, ((ViewPager) host.activity.findViewById(R.id.pager)).getCurrentItem());
		host.selectTab(1);
		host.selectTab(2);
		// Same object: leaving and returning to the tab showed no new dialog.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cancelGoesBackToTheSettingTab() {
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel moves the pager back to index 1.
		assertEquals(1, ((ViewPager) host.activity.findViewById(R.id.pager)).getCurrentItem());
	}

	/** Back does not close it; OK is saved, so the next start does not ask again. */
	@Test
	public void backKeepsItOpenAndOkIsSavedForTheNextStart() {
		dialog.onBackPressed();
		// Back is ignored, so the dialog is still showing.
		assertTrue(dialog.isShowing());
		((CheckBox) dialog.findViewById(R.id.checkBox1)).performClick();
		SettingJobsTest.press(dialog, DialogInterface.BUTTON_POSITIVE);
		host.start().selectTab(2);
		// The new MainActivity showed no dialog, so the latest is still the first one.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
