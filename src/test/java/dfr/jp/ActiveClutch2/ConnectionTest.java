/*
 * Robolectric tests follow MainActivity through a connection to the controller and what happens
 * after it. Each test builds its own Host, starts MainActivity, picks the paired controller with
 * chooseController, and then polls the looper with waitFor until the UI, the logs or
 * StandInController reach the expected state. The helpers draw, green and newest read pixels and
 * log positions for those checks. The @After method closes every started activity, so links and
 * timers from one test never run into the next.
 */
package dfr.jp.ActiveClutch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionTest {
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/**
	 * Built from Host's constants, so the expected toast follows any change to the paired device's
	 * name or address.
	 */
	private static final String CONNECTED = "Connection is successful: " + Host.NAME + "(" + Host.ADDRESS + ")";

	/** Job 3: the toast, the log entry and the controls enabled. */
	@Test
	public void connectingShowsTheToastLogsItAndEnablesSave() throws Exception {
		// true starts StandInController on the socket, so every frame the app sends gets an
		// answer.
		host = new Host(true).start();
		host.chooseController();
		assertTrue(host.waitFor(() -> ShadowToast.showedToast(CONNECTED)));
		assertTrue(host.page(R.id.editSelector).findViewById(R.id.button_save).isEnabled());
		assertTrue(Host.logged(host.logs(), MainActivity.LOG_CONNECTED));
	}

	/** Job 4: a status reply with control mode 1 moves the edit target to ECO-Lounch. */
	@Test
	public void theEditTargetFollowsTheControlMode() throws Exception {
		host = new Host(true).start();
		// Set before the link opens, so the status replies after connecting already carry control
		// mode 1.
		host.controller.setStatus(36, 1);
		host.chooseController();
		ItemSelector editSelector = (ItemSelector) host.activity.findViewById(R.id.editSelector);
		// Replies come in on another thread and are handled on the main looper, so the selector is
		// polled rather than checked once.
		assertTrue(host.waitFor(() -> editSelector.GetSelectedItem() == 1));
	}

	/** Job 4: the tuning bar rises to its reading on the scale, and the mode lamp shows the mode's colour. */
	@Test
	public void theMonitorDrawsTheReadings() throws Exception {
		host = new Host(true).start();
		host.chooseController();
		View tuning = host.activity.findViewById(R.id.micro_adjustment_bar);
		// Waiting for the shown text proves that a status reply has been applied before the bar is
		// drawn.
		assertTrue(host.waitFor(() -> "+20".equals(ReflectionHelpers.getField(tuning, "mResult"))));
		// The scale -50..50 spans 87% of the height below 8% for the title: +20 is 20% of it above zero
		Bitmap bar = draw(tuning);
		// For a bar 400 px high: span = 348 and top = 32 + 174 - 69.6 = 136.4, which is where the
		// filled part from zero up to +20 should end.
		float span = bar.getHeight() * 0.87f, top = bar.getHeight() * 0.08f + span / 2 - span * 0.2f;
		int x = bar.getWidth() / 2;
		// Four pixels above the top must not be green and four below must be green, which places
		// the bar's edge within ±4 px of the computed line.
		assertArrayEquals(new boolean[] { false, true }, new boolean[] { green(bar.getPixel(x, (int) top - 4)), green(bar.getPixel(x, (int) top + 4)) });
		View mode = host.activity.findViewById(R.id.lampButton7); // control mode 0: auto's green, not the plain amber
		// Sampled at a quarter of the way across, halfway down, inside the lamp's coloured area.
		assertTrue(green(draw(mode).getPixel(mode.getWidth() / 8, mode.getHeight() / 2)));
	}

	/**
	 * The view must already be laid out, because Bitmap.createBitmap rejects a width or height of
	 * zero.
	 */
	private static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static boolean green(int pixel) {
		// Green must beat red by more than 40: pure green (0, 255, 0) passes, while an amber with
		// a high red channel fails.
		return Color.green(pixel) > Color.red(pixel) + 40;
	}

	/** Job 5: the switch to Racing sends both Racing sets; the controller holds them. */
	@Test
	public void theModeSwitchSendsBothAreasOfTheNewMode() throws Exception {
		// The first start writes the user files from the resource defaults (S1 100); on the next
		// they exist, so the controller's own areas (S1 120 and 125) are not read into them.
		host = new Host(true).start().start();
		// After two starts, activity is the second MainActivity, and this picks its device-list
		// request.
		host.chooseController();
		assertTrue(host.waitFor(() -> ShadowToast.showedToast(CONNECTED)));
		SlipButton slip = (SlipButton) host.activity.findViewById(R.id.slipButton);
		// A drag from x 10 to x 400 moves the slip switch across to Racing.
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		slip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 10, 0));
		// Both areas must hold the user file's S1 of 100 rather than 120 or 125, which proves the
		// file's sets were written.
		assertTrue(host.waitFor(() -> host.controller.getArea(0, 0) == 100 && host.controller.getArea(1, 0) == 100));
	}

	/** Job 13: a frame NAK'd every time is sent max_retry times more, then logged as failed. */
	@Test
	public void aNakdFrameIsRetriedThenLoggedAsFailed() throws Exception {
		host = new Host(false).start();
		// With no StandInController, the test reads the app's frames from this sink and writes its
		// replies into the feeder below.
		InputStream fromApp = host.socket.getOutputStreamSink();
		OutputStream toApp = host.socket.getInputStreamFeeder();
		host.chooseController();
		// The contents are never checked; the buffer only drains what the app has written, up to
		// 512 bytes at a time.
		byte[] frame = new byte[512];
		assertTrue(host.waitFor(() -> {
			// Checking available() first keeps read from blocking the looper thread while nothing
			// has been sent.
			if (fromApp.available() > 0) {
				fromApp.read(frame);
				// Every frame gets a NAK, retries included, so the command can only end in
				// failure.
				toApp.write(BluetoothConversationService.NAK);
				toApp.flush();
			}
			return Host.logged(host.logs(), " BCC Failed");
		}));
		// Oldest first: the first command's NAKs up to its failure
		List<Map<String, String>> logs = host.logs();
		int naks = 0;
		// Rows are newest first, so walking back from the end goes oldest first and stops at the
		// first BCC Failed row. The waitFor above guarantees that row exists, so the index never
		// drops below zero.
		for (int i = logs.size() - 1; !logs.get(i).get("ItemTitle").endsWith(" BCC Failed"); i--) {
			if (logs.get(i).get("ItemText").equals(" NAK")) naks++;
		}
		// Four NAK rows: one for each send of that command, the first send and every retry.
		assertEquals(4, naks);
	}

	/** Job 13: a silent controller gives TIME_OUT, controls off, and a reconnect attempt. */
	@Test
	public void aSilentControllerTimesOutAndIsReconnected() throws Exception {
		host = new Host(false).start();
		host.chooseController();
		// The controller never answers here, so this toast can only come from the timeout, reached
		// within 6 s.
		assertTrue(host.waitFor(() -> ShadowToast.showedToast("NOT Connect to Controller"), 6000));
		assertFalse(host.page(R.id.editSelector).findViewById(R.id.button_save).isEnabled());
		// The reconnect timer connects again: a new connecting dialog
		Dialog connecting = ShadowDialog.getLatestDialog();
		assertTrue(host.waitFor(() -> ShadowDialog.getLatestDialog() != connecting, 15000));
		List<Map<String, String>> logs = host.logs();
		// A smaller index is newer, so this holds only when a connecting row was logged after the
		// timeout.
		assertTrue(newest(logs, MainActivity.LOG_CONNECTING) < newest(logs, " TimeOut"));
	}

	/**
	 * Returns the first match, which is the newest. An absent title gives rows.size(), which ranks
	 * older than every row, so a missing connecting row fails the comparison above.
	 */
	private static int newest(List<Map<String, String>> rows, String title) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).get("ItemTitle").endsWith(title)) return i;
		}
		return rows.size();
	}
}
