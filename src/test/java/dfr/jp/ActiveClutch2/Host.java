/*
 * Host sets up the Robolectric environment for the tests and drives MainActivity. The constructor
 * sets up process-wide shadow state and must run before start(), because MainActivity checks
 * Bluetooth and storage while it is set up. start() may be called again to run a new MainActivity
 * on the same state, for example to see files written by the first one. chooseController, waitFor,
 * logs and page then act on the newest activity, and close() destroys all of them.
 */
package dfr.jp.ActiveClutch2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does the host's part for the app under Robolectric: external storage mounted, Bluetooth on with
 * the stand-in controller paired, MainActivity built and set up, the device list it asks for run
 * and its result handed back, and the main looper run while the controller answers.
 */
public class Host {
	/**
	 * Tests use these to build the toasts and log texts they expect.
	 */
	public static final String ADDRESS = "00:11:22:33:44:55";
	public static final String NAME = "ActiveClutch";

	public final BluetoothDevice device;
	/**
	 * The shadow of the socket created in the constructor; its sink and feeder carry the bytes
	 * between the app and the controller.
	 */
	public final ShadowBluetoothSocket socket;
	/**
	 * null when the Host was built with answering false.
	 */
	public StandInController controller;
	/**
	 * Replaced by each start(); these always refer to the newest MainActivity.
	 */
	public ActivityController<MainActivity> main;
	public MainActivity activity;
	/**
	 * Keeps every started activity, so close() can also destroy the ones a later start replaced.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	/**
	 * With answering false, nobody reads or answers the socket: the test may speak for the
	 * controller itself through socket.
	 */
	public Host(boolean answering) throws IOException {
		// Set before start(), since an unmounted state makes MainActivity finish during setup.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		// The only bonded device, so it is row 0 of the paired list that chooseController clicks.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		BluetoothSocket rfcomm = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		socket = shadowOf(rfcomm);
		if (answering) {
			// The controller reads what the app writes to the sink and writes its replies into the
			// feeder, which the app reads.
			controller = new StandInController(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
			controller.start();
		}
	}

	public Host start() {
		// setup() runs create, start and resume and makes the activity visible, which is when it
		// asks for the device list.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		activity = main.get();
		started.add(main);
		return this;
	}

	/**
	 * Ends the activities, and with them their links and timers, so that nothing of this test
	 * runs on into the next.
	 */
	public void close() {
		for (ActivityController<MainActivity> each : started) {
			// Activities that are already destroyed are skipped; the others go through the
			// lifecycle in order.
			if (!each.get().isDestroyed()) each.pause().stop().destroy();
		}
	}

	/**
	 * Runs the DeviceListActivity that MainActivity asked for, clicks its paired row and hands its
	 * result back, as the system would.
	 */
	public void chooseController() {
		// Consumes the pending request; with no new request this is null and the next line throws.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		shadowOf(paired).populateItems();
		shadowOf(paired).performItemClick(0);
		handBack(request, list);
	}

	public void handBack(ShadowActivity.IntentForResult request, Activity list) {
		// receiveResult matches the request by its intent, so the same intent must be passed back.
		shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/**
	 * Runs the main looper until the condition holds, for ten seconds or the given time at most.
	 */
	public boolean waitFor(Callable<Boolean> condition) throws Exception {
		return waitFor(condition, 10000);
	}

	public boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// The deadline uses the wall clock because the controller thread works in real time. Each
		// pass advances the paused main looper by 10 ms and then sleeps 10 ms so the other thread
		// can write. The condition is checked only after each idle, and an exception from it
		// propagates.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.call()) return true;
			Thread.sleep(10);
		}
		return false;
	}

	/**
	 * Like waitFor with a condition that never holds: it keeps the looper and threads running for
	 * the whole time.
	 */
	public void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	public void selectTab(int position) {
		activity.getActionBar().selectTab(activity.getActionBar().getTabAt(position));
		// Idling for a second lets the work the tab change posts run, such as the page switch and
		// any dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * The tab page that holds the view anchor (ids such as button_save stand on two pages).
	 */
	public View page(int anchor) {
		View view = activity.findViewById(anchor);
		while (((View) view.getParent()).getId() != R.id.pager) view = (View) view.getParent();
		return view;
	}

	/**
	 * The Logs tab's rows, newest first: each has ItemTitle, ItemText and ItemType.
	 */
	@SuppressWarnings("unchecked")
	public List<Map<String, String>> logs() {
		// Leaves the Logs tab selected and idles the looper for a second as a side effect.
		selectTab(3);
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.logs_listView)).getAdapter();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < adapter.getCount(); i++) rows.add((Map<String, String>) adapter.getItem(i));
		return rows;
	}

	public static boolean logged(List<Map<String, String>> rows, String text) {
		for (Map<String, String> row : rows) {
			// A match is a title ending with the text, or item text exactly equal to it.
			if (row.get("ItemTitle").endsWith(text) || row.get("ItemText").equals(text)) return true;
		}
		return false;
	}

	/**
	 * Draws the window, as a frame would: the widgets place their touch areas while drawing.
	 */
	public Bitmap draw() {
		// Drawing the decor view covers the whole window, action bar and tabs included.
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A finger down and up at x, y in the view.
	 */
	public static void tap(View view, float x, float y) {
		// Down and up land at the same point with zero times, so the view sees a tap rather than a
		// drag.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Draws the whole window and writes it to path as a PNG at quality 100.
	 */
	public void savePng(String path) throws IOException {
		Bitmap bitmap = draw();
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
