/*
 * Tests here cover the Logs list and leaving at startup. The first test speaks for the controller
 * itself by writing frames from reply() into the socket's feeder. It then finds rows with indexOf
 * and checks their order and background colours. The cap test lets StandInController's polling
 * fill the list. The startup test runs two MainActivity starts on one Host: the first with
 * Bluetooth refused, the second with storage unmounted.
 */
package dfr.jp.ActiveClutch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.ListView;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 12, the Logs list, and job 15, leaving when Bluetooth or storage is missing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class LogsAndStartupTest {
	private Host host;

	@After
	public void close() {
		// Null-safe, unlike the other test classes.
		if (host != null) host.close();
	}

	/** Job 12: a sent read, its reply after a frame with a bad BCC: newest first, green, yellow, red. */
	@Test
	public void logsShowSendReplyAndErrorNewestFirstInTheirColours() throws Exception {
		host = new Host(false).start(); // the test answers for the controller
		host.selectTab(1); // no status polling
		host.chooseController();
		OutputStream controller = host.socket.getInputStreamFeeder();
		// All three frames are queued before any command goes out, and the app reads them in
		// order. The main area read therefore meets the bad BCC before the good frame.
		controller.write(reply(false)); // to the main area read
		controller.write(reply(true));
		controller.write(reply(true)); // to the sub area read
		assertTrue(host.waitFor(() -> ShadowToast.showedToast("Successful get Defult Setting ")));

		List<Map<String, String>> rows = host.logs();
		int send = indexOf(rows, MainActivity.LOG_CMD_READ_SETTINGAREA_MAIN);
		int error = indexOf(rows, " BCC error");
		// Newest first: the reply, then the error, then the command
		assertTrue(rows.get(error - 1).get("ItemTitle").endsWith(" CMD Received") && error < send);
		ListView list = (ListView) host.activity.findViewById(R.id.logs_listView);
		int[] colours = new int[3];
		int[] rowsOf = { send, error - 1, error };
		for (int i = 0; i < 3; i++) {
			// & 0xffffff drops the alpha byte so only the RGB of each background is compared.
			colours[i] = ((ColorDrawable) list.getAdapter().getView(rowsOf[i], null, list).getBackground()).getColor() & 0xffffff;
		}
		assertArrayEquals(new int[] { Color.GREEN & 0xffffff, Color.YELLOW & 0xffffff, Color.RED & 0xffffff }, colours);
	}

	/** Job 12: polling adds two rows every read period, and the list keeps only the newest. */
	@Test
	public void theListKeepsOnlyTheNewestRows() throws Exception {
		host = new Host(true).start();
		host.chooseController();
		// The live list object is taken by reflection once and watched while it grows.
		List<?> rows = ReflectionHelpers.getField(host.activity, "mLogsDataList");
		// Up to a minute, since rows arrive only at the polling rate.
		assertTrue(host.waitFor(() -> rows.size() >= MainActivity.MAX_LOGS, 60000));
		// Keeps polling for another half second so that any extra rows would show if they were not
		// dropped.
		host.runFor(500);
		assertEquals(MainActivity.MAX_LOGS, host.logs().size());
	}

	/** Job 15: refusing to turn Bluetooth on leaves; so does a start without mounted storage, with a toast. */
	@Test
	public void leavesWhenBluetoothIsRefusedOrStorageIsNotMounted() throws Exception {
		host = new Host(false);
		// Reverses the enabled state the Host constructor set, so MainActivity asks the user to
		// enable Bluetooth.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ShadowActivity activity = shadowOf(host.start().activity);
		ShadowActivity.IntentForResult ask = activity.getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.getAction());
		activity.receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
		assertTrue(host.activity.isFinishing());

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// A new MainActivity with Bluetooth on but storage unmounted, on the same Host.
		assertTrue(host.start().activity.isFinishing());
		assertEquals("SDCard is not ready, Leaving Active Clutch.", ShadowToast.getTextOfLatestToast());
	}

	/** A setting area reply as the controller sends it, its BCC right or wrong. */
	private static byte[] reply(boolean rightBcc) {
		int length = BluetoothConversationService.AREA_LENGTH;
		// Layout: STX, AREA_LENGTH data bytes, ETX, then the BCC byte, for length + 3 bytes in
		// all.
		byte[] frame = new byte[length + 3];
		frame[0] = BluetoothConversationService.STX;
		// Only bytes with i % 4 == 1 are non-zero, set to 1 + i % 7: i = 1 gives 2, i = 5 gives 6,
		// i = 9 gives 3.
		for (int i = 0; i < length; i++) frame[i + 1] = (byte) (i % 4 == 1 ? 1 + i % 7 : 0);
		frame[length + 1] = BluetoothConversationService.ETX;
		// XOR with 1 flips the lowest bit, so a wrong BCC always differs from the right one.
		frame[length + 2] = (byte) (BluetoothConversationService.bcc(frame, 1, length + 2) ^ (rightBcc ? 0 : 1));
		return frame;
	}

	private static int indexOf(List<Map<String, String>> rows, String text) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).get("ItemTitle").endsWith(text) || rows.get(i).get("ItemText").equals(text)) return i;
		}
		// Throws instead of returning -1, so a missing row fails with its text rather than an
		// index error later.
		throw new AssertionError("no log row " + text);
	}
}
