package dfr.jp.ActiveClutch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9: the Setting tab's edits, Save, the user files and the edit target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SettingJobsTest {
	private Host host;

	@After
	public void close() {
		if (host != null) host.close();
	}

	/** Job 6: a moved point and a clamped field reach the active mode's area; a Racing edit waits for Racing. */
	@Test
	public void activeModeEditsAreWrittenAndOtherModeEditsWait() throws Exception {
		// page(R.id.posSettingBar) returns the tab page that holds the clutch bar, and its fields
		// are looked up from there.
		host = connected(1);
		View setting = host.page(R.id.posSettingBar);
		((CheckBox) setting.findViewById(R.id.chk_autoload)).setChecked(true);
		// Tapping the selector at x 250 opens its list, and item 3 is Racing-Lounch.
		pick(setting.findViewById(R.id.editSelector), 250, 3); // Racing-Lounch
		// The release speed is the twelfth field, at offset 44. Typed while Racing-Lounch is the
		// target, it must stay unsent while ECO is the active mode.
		type(setting, R.id.motorSpeedReleseText, "77");
		pick(setting.findViewById(R.id.editSelector), 250, 0); // ECO-Auto(*)
		// The tap below aims at the middle of S2's Start/End box, which is read after drawing.
		host.draw();
		PointSettingBar clutch = (PointSettingBar) setting.findViewById(R.id.posSettingBar);
		PosPoint s2 = (PosPoint) clutch.GetPoints().get(1);
		Host.tap(clutch, (s2.Start_x + s2.End_x) / 2, (s2.Start_y + s2.End_y) / 2);
		Host.tap(setting.findViewById(R.id.brightseekbar1), 40, 40); // its plus button: 320 - 5
		assertTrue(host.waitFor(() -> host.controller.getArea(0, 4) == 315));
		// The press speed field's maximum is 500, so the typed 750 is clamped before it is sent to
		// offset 40.
		assertEquals("500", type(setting, R.id.motorSpeedPressText, "750").getText().toString());
		assertTrue(host.waitFor(() -> host.controller.getArea(0, 40) == 500));
		assertEquals(215, host.controller.getArea(1, 44)); // the Racing-Lounch edit was not sent
		// Switching the slip button to Racing sends Racing's sets, including the pending 77.
		Host.tap(host.activity.findViewById(R.id.slipButton), 400, 50); // to Racing: its sets are sent
		assertTrue(host.waitFor(() -> host.controller.getArea(1, 44) == 77));
	}

	/** Job 7: Save in ECO sends both areas, the flash write and the position reset, and rewrites the user file. */
	@Test
	public void saveSendsAreasFlashAndResetAndWritesTheFile() throws Exception {
		host = connected(1);
		View setting = host.page(R.id.posSettingBar);
		// 321 is typed into the press speed, which is the value looked for in the saved file
		// below.
		type(setting, R.id.motorSpeedPressText, "321");
		setting.findViewById(R.id.button_save).performClick();
		// The position reset is the last command of the save, so waiting for its log row means all
		// four have been sent.
		assertTrue(host.waitFor(() -> Host.logged(host.logs(), MainActivity.LOG_CMD_SPOS_ADJUSTRESET)));
		// sent() lists the newest rows first, so the order on the link was main area, sub area,
		// flash write, reset.
		assertEquals(Arrays.asList(MainActivity.LOG_CMD_SPOS_ADJUSTRESET, MainActivity.LOG_CMD_WRITE_FLASH,
				MainActivity.LOG_CMD_WRITE_SETTINGAREA_SUB, MainActivity.LOG_CMD_WRITE_SETTINGAREA_MAIN),
				sent(host.logs()).subList(0, 4));
		assertTrue(read(userFile(host, 0)).contains("<MOTORSPEEDPRESS value=\"321\""));
	}

	/** Job 8: another file is loaded and sent with auto-load, renamed, then reset from the default file. */
	@Test
	public void userFileIsLoadedRenamedAndFactoryReset() throws Exception {
		host = connected(1);
		View setting = host.page(R.id.posSettingBar);
		File second = userFile(host, 1);
		write(second, read(second).replaceFirst("<MOTORSPEEDPRESS value=\"240\"", "<MOTORSPEEDPRESS value=\"333\""));
		((CheckBox) setting.findViewById(R.id.chk_autoload)).setChecked(true);
		View files = setting.findViewById(R.id.fileSelector);
		// Picking file 1 with auto-load on loads it and sends it, which puts 333 at offset 40.
		pick(files, 250, 1);
		assertTrue(host.waitFor(() -> host.controller.getArea(0, 40) == 333));

		// Tapping the file selector again opens its list, and its neutral button opens the rename
		// dialog.
		Host.tap(files, 250, 35);
		AlertDialog rename = press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		((EditText) rename.findViewById(R.id.filename_edit)).setText("Track");
		// OK on the rename writes the new FILENAME into the file and returns to the list dialog.
		AlertDialog list = press(rename, DialogInterface.BUTTON_POSITIVE);
		assertTrue(read(second).contains("<FILENAME value=\"Track\""));

		// The list's negative button opens a confirmation, and OK on it resets the file from the
		// default file. The name becomes Default and 240 is sent again.
		press(press(list, DialogInterface.BUTTON_NEGATIVE), DialogInterface.BUTTON_POSITIVE);
		assertTrue(read(second).contains("<FILENAME value=\"Default\""));
		assertTrue(host.waitFor(() -> host.controller.getArea(0, 40) == 240));
	}

	/** Job 9: with auto-load the chosen set is shown; without it the shown values are copied into the chosen set. */
	@Test
	public void editTargetShowsOrTakesTheShownValues() throws Exception {
		host = connected(1);
		View setting = host.page(R.id.posSettingBar);
		CheckBox autoLoad = (CheckBox) setting.findViewById(R.id.chk_autoload);
		View targets = setting.findViewById(R.id.editSelector);
		EditText pressText = (EditText) setting.findViewById(R.id.motorSpeedPressText);
		autoLoad.setChecked(true);
		// Item 1 is ECO-Lounch, which holds the sub area's 245.
		pick(targets, 250, 1); // ECO-Lounch: the sub area's 245
		assertEquals("245", pressText.getText().toString());
		autoLoad.setChecked(false);
		// With auto-load off, picking ECO-Auto does not change the field; instead the shown 245 is
		// copied into ECO-Auto, replacing its 240.
		pick(targets, 250, 0); // ECO-Auto (240) takes the shown 245
		autoLoad.setChecked(true);
		// Picking ECO-Auto again with auto-load on shows what it now holds, which proves the copy.
		pick(targets, 250, 0);
		assertEquals("245", pressText.getText().toString());
	}

	// The host's part for these jobs

	/**
	 * Starts the app on the given tab, chooses the stand-in and waits until, on this first start,
	 * its two areas have been read into the user files.
	 */
	static Host connected(int tab) throws Exception {
		Host host = new Host(true).start();
		// Tab 0 is already showing after start, so only other tabs need selecting.
		if (tab != 0) host.selectTab(tab);
		host.chooseController();
		// The toast text must match the app's own text exactly, spelling included.
		if (!host.waitFor(() -> ShadowToast.showedToast("Successful get Defult Setting "))) {
			// The host is closed before fail() so that a failed start does not leave it running
			// for the next test.
			host.close();
			fail("The stand-in's areas were not read");
		}
		return host;
	}

	/** Focuses the field, as a finger would, and types the text. */
	static EditText type(View page, int id, String text) {
		EditText field = (EditText) page.findViewById(id);
		// The focus must be granted; the text change then happens on a focused field, as it does
		// in use.
		assertTrue(field.requestFocus());
		field.setText(text);
		return field;
	}

	/** Taps an ItemSelector's button, picks the item in its dialog and presses OK. */
	static void pick(View selector, float x, int item) {
		// y 35 hits the selector's button, and x chooses which one.
		Host.tap(selector, x, 35);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/** Presses a dialog button and returns the dialog shown last after it. */
	static AlertDialog press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling the main looper runs the button's handler, so any dialog it opens is already the
		// latest one when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The texts of the sent-command rows, newest first. */
	static List<String> sent(List<Map<String, String>> rows) {
		List<String> texts = new ArrayList<String>();
		for (Map<String, String> row : rows) {
			// ItemType "0" marks the rows of commands sent. Other row types are skipped.
			if ("0".equals(row.get("ItemType"))) texts.add(row.get("ItemText"));
		}
		return texts;
	}

	static File userFile(Host host, int index) {
		int[] names = { R.string.user_file_name_1, R.string.user_file_name_2, R.string.user_file_name_3, R.string.user_file_name_4 };
		// Index 0 to 3 picks one of the four user file names, inside the user file folder on
		// external storage.
		return new File(Environment.getExternalStorageDirectory() + host.activity.getString(R.string.user_file_folder),
				host.activity.getString(names[index]));
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
