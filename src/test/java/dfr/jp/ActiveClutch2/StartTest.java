/*
 * Checks the app's first and later starts. The first start shows a dialog and writes the four user
 * files from the defaults (S1 at 100), and also writes the default file in the app's private
 * files, where RevB 6000 is kept as 60000. One user file is then edited and a second activity is
 * built. It must show no new dialog and must read S1 back as 123, which proves a later start reads
 * the files instead of rewriting them. Last, the first activity is recreated as the system would
 * do from saved state, and it must still have its four tabs.
 */
package dfr.jp.ActiveClutch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartTest {
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** Job 1: four tabs; a first start writes the files from the defaults, a later one reads them. */
	@Test
	public void firstStartWritesTheFilesAndTheNextStartReadsThem() throws Exception {
		host = new Host(true).start();
		MainActivity activity = host.activity;
		assertEquals(4, activity.getActionBar().getTabCount());
		// Kept so that the second start can be checked by identity: the same latest dialog means
		// no new one was shown.
		Dialog missing = ShadowDialog.getLatestDialog();
		assertTrue(missing.isShowing());
		File folder = new File(Environment.getExternalStorageDirectory() + activity.getString(R.string.user_file_folder));
		int[] names = { R.string.user_file_name_1, R.string.user_file_name_2, R.string.user_file_name_3, R.string.user_file_name_4 };
		for (int name : names) {
			String xml = new String(Files.readAllBytes(new File(folder, activity.getString(name)).toPath()), StandardCharsets.UTF_8);
			assertTrue(xml.contains("<S1POS value=\"100\""));
		}
		File defaults = activity.getFileStreamPath(activity.getString(R.string.default_setting_FileName));
		assertTrue(new String(Files.readAllBytes(defaults.toPath()), StandardCharsets.UTF_8).contains("<REVB value=\"60000\""));

		File first = new File(folder, activity.getString(R.string.user_file_name_1));
		String xml = new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8);
		// Only the first file's S1 changes from 100 to 123, so the value read on the next start
		// can only come from that file.
		Files.write(first.toPath(), xml.replaceFirst("<S1POS value=\"100\"", "<S1POS value=\"123\"").getBytes(StandardCharsets.UTF_8));
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertSame(missing, ShadowDialog.getLatestDialog());
		PointSettingBar clutch = (PointSettingBar) next.findViewById(R.id.posSettingBar);
		// Point 0 of the clutch bar is S1.
		assertEquals(123, ((PosPoint) clutch.GetPoints().get(0)).Value);

		// The system may build it anew from its saved state, as after the process was ended
		host.main.recreate();
		assertEquals(4, host.main.get().getActionBar().getTabCount());
	}
}
