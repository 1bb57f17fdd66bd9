/*
 * Tests for the Makers tab's settings are driven through the SettingJobsTest helpers against
 * StandInController. They check what reaches the controller's areas through getArea(area, offset),
 * what is stored in preferences and files, and what the widgets show. openMakers confirms the
 * mechanic-only dialog, which has to happen before the Makers page can be used. A restart through
 * Host.start lets the last test edit the user file before MainActivity loads it.
 */
package dfr.jp.ActiveClutch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 10: the Makers tab's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MakersJobsTest {
	private Host host;

	@After
	public void close() {
		if (host != null) host.close();
	}

	/**
	 * A gain is written, the read period saved, a new engine pulse rate rescales the shown rpm and
	 * resends both areas, and save to default reads both areas back into the default file.
	 */
	@Test
	public void makersSettingsAreWrittenSavedRecomputedAndStoredAsDefault() throws Exception {
		host = SettingJobsTest.connected(0);
		View engine = host.activity.findViewById(R.id.speed_bar);
		// The status's engine pulse 150 at rate 1/2: 3000 rpm, shown in tens
		assertTrue(host.waitFor(() -> "300".equals(ReflectionHelpers.getField(engine, "mResult"))));
		openMakers();
		View makers = host.page(R.id.part1_caption_1_editText);

		SettingJobsTest.type(makers, R.id.part1_caption_1_editText, "1234");
		// The typed gain must arrive at offset 52 of area 0.
		assertTrue(host.waitFor(() -> host.controller.getArea(0, 52) == 1234));
		((EditText) makers.findViewById(R.id.readareaperiod_editText)).setText("250");
		// The field is saved as a long in the user preferences as it is typed.
		assertEquals(250L, host.activity.getSharedPreferences(host.activity.getString(R.string.user_properties), Context.MODE_PRIVATE)
				.getLong(host.activity.getString(R.string.propertie_item_readareaperiod), 0));

		SettingJobsTest.pick(makers.findViewById(R.id.enginePulseSelector), 110, 2); // rate 2
		// With no new status the shown rpm is recomputed: 150 × 10 / 2 = 750 rpm, shown in tens as
		// 75.
		assertEquals("75", ReflectionHelpers.getField(engine, "mResult"));
		// Brake revs 5800 and 5900 go out as pulses at rate 2
		assertTrue(host.waitFor(() -> host.controller.getArea(0, 28) == 1160 && host.controller.getArea(1, 28) == 1180));

		makers.findViewById(R.id.button_save).performClick();
		// Confirms the save-to-default dialog that the save button opens.
		SettingJobsTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		List<String> readBack = Arrays.asList(MainActivity.LOG_CMD_READ_SETTINGAREA_SUB, MainActivity.LOG_CMD_READ_SETTINGAREA_MAIN);
		// Newest first, so the main area read went out before the sub area read.
		assertTrue(host.waitFor(() -> SettingJobsTest.sent(host.logs()).subList(0, 2).equals(readBack)));
		String xml = SettingJobsTest.read(host.activity.getFileStreamPath(host.activity.getString(R.string.default_setting_FileName)));
		// The default file holds the new rate and gain read back from the controller.
		assertTrue(xml.contains("<ENGINEPULSE value=\"2\"") && xml.contains("<MOTORGAIN1 value=\"1234\""));
	}

	/**
	 * Back from the Monitor tab, the fields show the set that the control mode made the edit
	 * target. A cleared read period is the least, 1 ms, so polling still runs.
	 */
	@Test
	public void theFieldsShowTheEditTargetAfterTheMonitorTab() throws Exception {
		host = SettingJobsTest.connected(0);
		openMakers();
		// 110 is the main area's gain, shown while control mode 0 keeps the main set as the edit
		// target.
		assertEquals("110", ((EditText) host.activity.findViewById(R.id.part1_caption_1_editText)).getText().toString());
		((EditText) host.activity.findViewById(R.id.readareaperiod_editText)).setText("");
		host.selectTab(0);
		host.controller.setStatus(36, 1); // ECO-Lounch: the sub area's gains
		ItemSelector editSelector = (ItemSelector) host.activity.findViewById(R.id.editSelector);
		assertTrue(host.waitFor(() -> editSelector.GetSelectedItem() == 1));
		host.selectTab(2);
		// Revisiting the tab refreshes the fields from the sub area, which gives 115.
		assertEquals("115", ((EditText) host.activity.findViewById(R.id.part1_caption_1_editText)).getText().toString());
	}

	/**
	 * Areas read back at engine rate 2 by save to default go out again as they were, odd brake
	 * pulses and the reverse check included, when the ECO/Racing switch resends them.
	 */
	@Test
	public void readAreasAreResentUnchanged() throws Exception {
		host = new Host(true).start();
		File first = SettingJobsTest.userFile(host, 0);
		// The file is rewritten so that the next start loads engine rate 2 instead of 1/2.
		SettingJobsTest.write(first, SettingJobsTest.read(first).replaceFirst("<ENGINEPULSE value=\"1/2\"", "<ENGINEPULSE value=\"2\""));
		host.start();
		openMakers();
		host.chooseController();
		// Save being enabled on the posSettingBar page is the sign that the link is up.
		assertTrue(host.waitFor(() -> host.page(R.id.posSettingBar).findViewById(R.id.button_save).isEnabled())); // connected
		// button_save stands on two pages; page() picks the Makers one.
		host.page(R.id.part1_caption_1_editText).findViewById(R.id.button_save).performClick();
		SettingJobsTest.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.waitFor(() -> ShadowToast.showedToast("Successful get Defult Setting ")));
		host.selectTab(0);
		View slip = host.activity.findViewById(R.id.slipButton);
		// Racing writes the user file's S1 of 100 into area 1.
		Host.tap(slip, 400, 50); // Racing: the user file's sets (S1 100)
		assertTrue(host.waitFor(() -> host.controller.getArea(1, 0) == 100));
		Host.tap(slip, 10, 50); // ECO again: the sets read back
		// Back on ECO, area 1 receives the read-back set with S1 125.
		assertTrue(host.waitFor(() -> host.controller.getArea(1, 0) == 125));
		// 105 and 295 must come back unchanged; 295 is an odd brake pulse value.
		assertArrayEquals(new int[] { 105, 295 }, new int[] { host.controller.getArea(1, 24), host.controller.getArea(1, 28) });
	}

	/** Selects the Makers tab and confirms the mechanic-only dialog. */
	private void openMakers() {
		host.selectTab(2);
		AlertDialog mechanicOnly = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) mechanicOnly.findViewById(R.id.checkBox1)).setChecked(true);
		SettingJobsTest.press(mechanicOnly, DialogInterface.BUTTON_POSITIVE);
	}
}
