/*
 * Robolectric tests cover DeviceListActivity as MainActivity uses it. The list is built from the
 * request MainActivity started, scans, shows found devices, and returns the clicked paired row,
 * which Host.handBack delivers to MainActivity as the system would. cancelWithTheUiModeButton
 * leaves through the UI-mode button instead, putting MainActivity offline. Further tests check
 * that a bond-state broadcast starts the list again only while MainActivity is online.
 */
package dfr.jp.ActiveClutch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DeviceListTest {
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** Job 2: paired and found devices are listed; the chosen address goes back and is connected. */
	@Test
	public void theChosenDeviceGoesBackToMainActivityWhichConnects() throws Exception {
		host = new Host(true).start();
		// MainActivity asks for the device list during setup; this takes that request off the
		// shadow.
		ShadowActivity.IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
		list.findViewById(R.id.button_scan).performClick();
		// Clicking scan switches the title to the scanning string until discovery finishes.
		assertEquals(list.getString(R.string.scanning), list.getTitle());
		BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
		shadowOf(found).setName("Other");
		// Found is delivered before finished, and idle() then runs both receivers in that order.
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		// A found device's row is its name and address separated by a newline.
		assertEquals("Other\nAA:BB:CC:DD:EE:FF", ((ListView) list.findViewById(R.id.new_devices)).getAdapter().getItem(0));
		assertEquals(list.getString(R.string.select_device), list.getTitle());

		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		// populateItems creates the row views so the click can reach row 0, Host's only bonded
		// device.
		shadowOf(paired).populateItems();
		shadowOf(paired).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// handBack passes the list's result code and intent back to MainActivity's
		// onActivityResult.
		host.handBack(request, list);
		assertTrue(host.waitFor(() -> Host.logged(host.logs(), "Device Name : " + Host.NAME + "(" + Host.ADDRESS + ")")));
	}

	/** Job 14: the UI-mode button cancels; MainActivity goes offline and shows the fixed readings. */
	@Test
	public void theUiModeButtonTakesMainActivityOffline() throws Exception {
		cancelWithTheUiModeButton();
		ProgressBar clutch = (ProgressBar) host.activity.findViewById(R.id.clutch_bar);
		// Offline readings are read from the widgets' private fields by reflection, since they
		// have no getters.
		assertEquals(410, (int) ReflectionHelpers.getField(clutch, "mProgress"));
		assertEquals("H", ReflectionHelpers.getField(clutch, "mResult"));
		assertEquals("400", ReflectionHelpers.getField(host.activity.findViewById(R.id.speed_bar), "mResult"));
	}

	/** Job 2: a bond change shows the device list again. */
	@Test
	public void aBondChangeShowsTheListAgain() throws Exception {
		host = new Host(true).start();
		host.chooseController();
		// Sent to the whole application without extras; MainActivity reacts to the action alone.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// chooseController already consumed the first request, so any request found here was
		// started by the broadcast.
		Intent again = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		assertEquals(DeviceListActivity.class.getName(), again.getComponent().getClassName());
	}

	/** Job 2 and 14: once offline, a bond change does not show the list again. */
	@Test
	public void offlineModeIgnoresABondChange() throws Exception {
		cancelWithTheUiModeButton();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// null means no activity was started after the cancelled list, whose request the helper
		// already consumed.
		assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
	}

	/** Starts the app and cancels the device list it shows with the UI-mode button. */
	private void cancelWithTheUiModeButton() throws Exception {
		// No controller answers, because the list is cancelled and nothing connects.
		host = new Host(false).start();
		ShadowActivity.IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
		list.findViewById(R.id.button_uimode).performClick();
		// The UI-mode button must finish the list before its result is handed back.
		assertTrue(list.isFinishing());
		host.handBack(request, list);
	}
}
