package dfr.jp.ActiveClutch2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the clutch controller, a device that is not rebuilt here. It speaks the app's
 * frame protocol over two streams (under Robolectric, the pipes of the shadow Bluetooth socket):
 * it keeps a 48-digit status area and two 108-digit setting areas, answers reads with them,
 * stores a written area's 92 digits, ACKs the order commands and NAKs a frame whose BCC is wrong.
 * Its caller may change status values at any time.
 */
public class StandInController extends Thread {
	private final InputStream mFromApp;
	private final OutputStream mToApp;
	private final byte[] mStatus = new byte[BluetoothConversationService.STATUS_LENGTH];
	private final byte[][] mAreas = new byte[2][BluetoothConversationService.AREA_LENGTH];
	private byte[] mLastReply;

	public StandInController(InputStream fromApp, OutputStream toApp) {
		mFromApp = fromApp;
		mToApp = toApp;
		setDaemon(true);
		// Error, positioned, position code, target, position, vehicle pulse, engine pulse,
		// adjustment, switches, control mode, reverse X, gain
		int[] status = { 0, 0, 3, 400, 410, 200, 150, 520, 0x0003, 0, 100, 50 };
		for (int i = 0; i < status.length; i++) setStatus(i * 4, status[i]);
		// S1..S6, rev0, revB, revL, revH, motor press/release speeds, dead zone, gains 1..6,
		// accel rate, reference speed pulse, acc middle and low
		int[] settings = { 120, 320, 470, 0, 620, 880, 100, 290, 80, 160, 240, 210, 12,
				110, 210, 310, 0, 510, 610, 120, 565, 55, 25 };
		for (int area = 0; area < 2; area++) {
			for (int i = 0; i < settings.length; i++) put(mAreas[area], i * 4, settings[i] + area * 5);
		}
	}

	/**
	 * Sets the four status digits at offset, for example 36 for the control mode or 32 for the
	 * switch bits.
	 */
	public synchronized void setStatus(int offset, int value) {
		put(mStatus, offset, value);
	}

	/**
	 * The value of the four digits at offset in a setting area (0 main, 1 sub).
	 */
	public synchronized int getArea(int area, int offset) {
		byte[] digits = mAreas[area];
		return digits[offset] * 4096 + digits[offset + 1] * 256 + digits[offset + 2] * 16 + digits[offset + 3];
	}

	private static void put(byte[] digits, int offset, int value) {
		for (int i = 3; i >= 0; i--) {
			digits[offset + i] = (byte) (value & 0x0f);
			value >>= 4;
		}
	}

	public void run() {
		try {
			while (true) {
				byte b = next();
				if (b == BluetoothConversationService.NAK && mLastReply != null) {
					send(mLastReply);
				} else if (b == BluetoothConversationService.STX) {
					answer(next());
				}
			}
		} catch (IOException e) {
			// The app closed the link
		}
	}

	private byte next() throws IOException {
		int b = mFromApp.read();
		if (b < 0) throw new IOException("End of stream");
		return (byte) b;
	}

	private void answer(byte command) throws IOException {
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		received.write(command);
		int area = -1;
		if (command == BluetoothConversationService.CMD_READ_AREA || command == BluetoothConversationService.CMD_WRITE_AREA) {
			area = next();
			received.write(area);
		}
		int length = command == BluetoothConversationService.CMD_WRITE_AREA ? 92
				: command == BluetoothConversationService.CMD_SET_POSITION ? 1 : 0;
		// The data, then ETX
		for (int i = 0; i <= length; i++) received.write(next());
		byte[] frame = received.toByteArray();
		byte bcc = next();
		if (frame[frame.length - 1] != BluetoothConversationService.ETX
				|| bcc != BluetoothConversationService.bcc(frame, 0, frame.length)) {
			send(new byte[] { BluetoothConversationService.NAK });
			return;
		}
		synchronized (this) {
			switch (command) {
			case BluetoothConversationService.CMD_READ_STATUS:
				mLastReply = reply(mStatus);
				break;
			case BluetoothConversationService.CMD_READ_AREA:
				mLastReply = reply(mAreas[area]);
				break;
			case BluetoothConversationService.CMD_WRITE_AREA:
				System.arraycopy(frame, 2, mAreas[area], 0, length);
				// and ACK it, as the orders below
			default:
				mLastReply = null;
				send(new byte[] { BluetoothConversationService.ACK });
				return;
			}
		}
		send(mLastReply);
	}

	/**
	 * STX, the digits, ETX and the BCC of the digits and ETX.
	 */
	private static byte[] reply(byte[] digits) {
		byte[] reply = new byte[digits.length + 3];
		reply[0] = BluetoothConversationService.STX;
		System.arraycopy(digits, 0, reply, 1, digits.length);
		reply[digits.length + 1] = BluetoothConversationService.ETX;
		reply[digits.length + 2] = BluetoothConversationService.bcc(reply, 1, digits.length + 2);
		return reply;
	}

	private void send(byte[] bytes) throws IOException {
		mToApp.write(bytes);
		mToApp.flush();
	}
}
