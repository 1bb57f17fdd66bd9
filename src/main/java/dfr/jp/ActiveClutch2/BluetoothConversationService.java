/*
 * Keeps one Bluetooth serial link to the controller and turns queued commands into a strict
 * request and reply exchange. connect() starts a ConnectThread, which on success hands its socket
 * to connected(); that builds a ConnectedThread whose loop takes commands from mPool, writes each
 * frame and waits on bytes that its reader thread copies off the socket. Every state change, sent
 * frame, reply and failure is posted to mHandler, so callers learn everything through messages.
 * The thread fields are read and replaced under the service's lock, and every connect, start or
 * stop first closes both threads and empties the pool.
 */
package dfr.jp.ActiveClutch2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The link to the controller over Bluetooth SPP. Commands wait in a bounded pool and one thread
 * sends them one at a time, each after the reply to the one before. Every event goes to the
 * handler as a MainActivity message. States: 0 none, 2 connecting, 3 connected.
 */
public class BluetoothConversationService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Capacity of mPool; pool() drops a command once 16 are waiting, and the one being executed
	 * does not count since it has already been taken.
	 */
	private static final int POOL_SIZE = 16;

	/**
	 * STX and ETX bracket every data frame in both directions; ACK, NAK and CAN arrive as
	 * single-byte replies that awaitReply acts on.
	 */
	static final byte STX = 0x02;
	static final byte ETX = 0x03;
	static final byte ACK = 0x06;
	static final byte NAK = 0x15;
	static final byte CAN = 0x18;
	// コマンド
	static final byte CMD_READ_STATUS = 'S';
	static final byte CMD_READ_AREA = 'R';
	static final byte CMD_WRITE_AREA = 'W';
	static final byte CMD_POSITION_RESET = 'C';
	static final byte CMD_WRITE_FLASH = 'F';
	static final byte CMD_SET_POSITION = 'P';
	// Digits in a reply: the status area, or one setting area
	static final int STATUS_LENGTH = 48;
	static final int AREA_LENGTH = 108;

	// What awaitReply tells the sending loop
	private static final int DONE = 0;
	private static final int RESEND = 1;
	private static final int TIMED_OUT = -1;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	/**
	 * mMaxRetry bounds both the resends of a NAK'd command and the NAKs sent for bad reply frames;
	 * mTimeOut is the wait in milliseconds for each single reply byte.
	 */
	private final int mMaxRetry;
	private final long mTimeOut;
	/**
	 * Filled by the send methods on any thread and drained only by the ConnectedThread, one unit
	 * at a time.
	 */
	private final BlockingQueue<CommandUnit> mPool = new ArrayBlockingQueue<CommandUnit>(POOL_SIZE);
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Written only through setState, so every change is also posted to the handler.
	 */
	private int mState = 0;

	public BluetoothConversationService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
		// A resource that is not a plain integer makes the constructor throw
		// NumberFormatException.
		mMaxRetry = Integer.parseInt(context.getResources().getText(R.string.max_retry).toString());
		mTimeOut = Long.parseLong(context.getResources().getText(R.string.time_out).toString());
	}

	public synchronized int getState() {
		return mState;
	}

	private synchronized void setState(int state, String info) {
		mState = state;
		// arg1 carries the new state; info, when given, travels under DATA_NAME, such as the
		// device address while connecting.
		Message msg = mHandler.obtainMessage(MainActivity.STATE_CHANGE, state, -1);
		if (info != null) msg.setData(bundle(MainActivity.DATA_NAME, info));
		msg.sendToTarget();
	}

	/**
	 * Drops any link and its threads.
	 */
	public synchronized void start() {
		cancelThreads();
		setState(0, null);
	}

	/**
	 * Same as start: the service ends idle in state 0 with no threads and an empty pool.
	 */
	public synchronized void stop() {
		start();
	}

	public synchronized void connect(BluetoothDevice device) {
		// The old attempt or link is closed and the pool emptied first, so commands queued for an
		// earlier device are never sent to this one.
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		// connect() still holds the lock here and connected() needs it, so state 3 can never be
		// posted before this state 2.
		setState(2, device.getAddress());
	}

	/**
	 * Runs only from ConnectThread while it holds the lock. If getting a stream throws,
	 * mConnectThread is still the caller, so its catch reports CONNECTION_FAILED through linkDown.
	 */
	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
		mConnectedThread = new ConnectedThread(socket);
		// From here the finished ConnectThread no longer counts as an owner in linkDown.
		mConnectThread = null;
		Bundle info = bundle(MainActivity.DEVICE_NAME, device.getName());
		info.putString(MainActivity.DEVICE_ADDRESS, device.getAddress());
		Message msg = mHandler.obtainMessage(MainActivity.MESSAGE_DEVICE_NAME);
		msg.setData(info);
		msg.sendToTarget();
		// The device name is posted before the thread starts, so the handler sees it before any
		// SEND_MESSAGE of this link.
		mConnectedThread.start();
		setState(3, null);
	}

	/**
	 * Callers hold the service lock. Closing the sockets unblocks connect() or read() in the old
	 * threads; the errors that follow are ignored by linkDown because those threads are no longer
	 * owners.
	 */
	private void cancelThreads() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		// Queued commands belong to the link being dropped and go with it.
		mPool.clear();
	}

	/**
	 * A link that failed, broke or went silent is reported once, by the thread that still owns it.
	 */
	private synchronized void linkDown(Thread owner, int what, String reason) {
		// A thread already replaced by connect or start returns here silently, so a late failure
		// of an old link cannot tear down a newer one.
		if (owner != mConnectThread && owner != mConnectedThread) return;
		Message msg = mHandler.obtainMessage(what);
		if (reason != null) msg.setData(bundle(MainActivity.DATA_NAME, reason));
		msg.sendToTarget();
		// start() also cancels the calling thread: for a ConnectedThread this clears mmRunning, so
		// its loop ends once this returns.
		start();
	}

	private static Bundle bundle(String key, String value) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		return bundle;
	}

	public static String toHex(byte b) {
		// Masking with 0xff keeps negative bytes at two digits, e.g. (byte) 0xF0 gives "F0".
		return String.format("%02X", b & 0xff);
	}

	public void sendGetReadArea() {
		pool(CommandUnit.CMDTYPE_READ_STATUSAREA, frame(CMD_READ_STATUS, -1, null));
	}

	public void sendGetWriteArea(int area) {
		// Area 0 selects the main setting area; any other number selects the sub area.
		pool(area == 0 ? CommandUnit.CMDTYPE_READ_SETTINGAREA_MAIN : CommandUnit.CMDTYPE_READ_SETTINGAREA_SUB,
				frame(CMD_READ_AREA, area, null));
	}

	public void sendSetWriteArea(int area, byte[] data) {
		pool(area == 0 ? CommandUnit.CMDTYPE_WRITE_SETTINGAREA_MAIN : CommandUnit.CMDTYPE_WRITE_SETTINGAREA_SUB,
				frame(CMD_WRITE_AREA, area, data));
	}

	public void sendPositionReset() {
		pool(CommandUnit.CMDTYPE_SPOS_ADJUSTRESET, frame(CMD_POSITION_RESET, -1, null));
	}

	public void sendWriteToFlash() {
		pool(CommandUnit.CMDTYPE_WRITE_FLASH, frame(CMD_WRITE_FLASH, -1, null));
	}

	public void sendSetPosition(byte[] data) {
		pool(CommandUnit.CMDTYPE_SPOS_ORDER, frame(CMD_SET_POSITION, -1, data));
	}

	private void pool(int cmdType, byte[] frame) {
		// offer never blocks: when the pool is full the new command is dropped and CMD_POOL_ERR is
		// posted instead.
		if (!mPool.offer(new CommandUnit(cmdType, frame))) {
			Message msg = mHandler.obtainMessage(MainActivity.CMD_POOL_ERR);
			msg.setData(bundle(MainActivity.DATA_NAME, "Command pool is full (" + POOL_SIZE + "), command " + cmdType + " dropped"));
			msg.sendToTarget();
		}
	}

	/**
	 * STX, the command, the area (area commands only), the data, ETX and the BCC.
	 */
	static byte[] frame(byte command, int area, byte[] data) {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(STX);
		frame.write(command);
		// The -1 passed by non-area commands leaves the area byte out; otherwise only its low 8
		// bits are written.
		if (area >= 0) frame.write(area);
		if (data != null) frame.write(data, 0, data.length);
		frame.write(ETX);
		byte[] bytes = frame.toByteArray();
		// The BCC is taken from the bytes so far and then appended, so it is not part of its own
		// sum. Example: frame(CMD_READ_STATUS, -1, null) gives 02 53 03, then 53 XOR 03 = 50, four
		// bytes in all.
		frame.write(bcc(bytes, 1, bytes.length));
		return frame.toByteArray();
	}

	/**
	 * XOR of bytes[from] up to bytes[to - 1]: every byte after STX up to and including ETX.
	 */
	static byte bcc(byte[] bytes, int from, int to) {
		byte bcc = 0;
		for (int i = from; i < to; i++) bcc ^= bytes[i];
		return bcc;
	}

	/**
	 * The number of digits the reply to a command carries; 0 for commands answered by ACK alone.
	 */
	private static int replyLength(int cmdType) {
		// awaitReply reads this many digits after an STX; when it is 0, awaitReply skips any STX
		// it sees.
		switch (cmdType) {
		case CommandUnit.CMDTYPE_READ_STATUSAREA:
			return STATUS_LENGTH;
		case CommandUnit.CMDTYPE_READ_SETTINGAREA_MAIN:
		case CommandUnit.CMDTYPE_READ_SETTINGAREA_SUB:
			return AREA_LENGTH;
		default:
			return 0;
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		public ConnectThread(BluetoothDevice device) {
			mmDevice = device;
		}

		public void run() {
			mAdapter.cancelDiscovery();
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
				// Checking under the lock keeps a concurrent connect() or start() from replacing
				// this thread between the check and connected(); a thread already replaced just
				// ends here.
				synchronized (BluetoothConversationService.this) {
					if (mConnectThread == this) connected(mmSocket, mmDevice);
				}
			} catch (IOException e) {
				cancel();
				linkDown(this, MainActivity.CONNECTION_FAILED, "Unable to connect device: " + e.getMessage());
			}
		}

		public void cancel() {
			try {
				if (mmSocket != null) mmSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Sends the pooled commands and reads the replies. A second long-lived thread reads the socket
	 * into mmReceived, so a reply can be awaited with a time limit.
	 */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		/**
		 * Unbounded, so the reader thread never blocks on adding.
		 */
		private final BlockingQueue<Byte> mmReceived = new LinkedBlockingQueue<Byte>();
		/**
		 * cancel() clears this before closing the socket, so the errors the close causes in either
		 * thread are not reported as a lost link.
		 */
		private volatile boolean mmRunning = true;
		private final Thread mmReader = new Thread() {
			public void run() {
				try {
					int b;
					while ((b = mmInStream.read()) >= 0) mmReceived.add((byte) b);
					// A remote close goes down the same catch as a read failure and is reported as
					// CONNECTION_LOST.
					throw new IOException("End of stream");
				} catch (IOException e) {
					if (mmRunning) linkDown(ConnectedThread.this, MainActivity.CONNECTION_LOST, "Device connection was lost: " + e.getMessage());
				}
			}
		};

		public ConnectedThread(BluetoothSocket socket) throws IOException {
			mmSocket = socket;
			mmInStream = socket.getInputStream();
			mmOutStream = socket.getOutputStream();
		}

		public void run() {
			mmReader.start();
			try {
				while (mmRunning) {
					// The 100 ms limit lets the loop see mmRunning go false even with no commands;
					// cancel's interrupt instead wakes the poll at once, and the swallowed
					// InterruptedException ends the thread.
					CommandUnit unit = mPool.poll(100, TimeUnit.MILLISECONDS);
					if (unit != null) execute(unit);
				}
			} catch (IOException e) {
				if (mmRunning) linkDown(this, MainActivity.CONNECTION_LOST, "Device connection was lost: " + e.getMessage());
			} catch (InterruptedException e) {
			}
		}

		/**
		 * A NAK'd frame is sent again, at most mMaxRetry times.
		 */
		private void execute(CommandUnit unit) throws IOException, InterruptedException {
			// Example with mMaxRetry 2: the frame goes out on retry 0, 1 and 2 after NAKs, then
			// CMD_FAILED is posted, three sends at most. A timeout at any point drops the whole
			// link instead.
			for (int retry = 0; ; retry++) {
				write(unit.CmdContent);
				// Posted on every send, resends included, with the command type and the raw frame.
				Message msg = mHandler.obtainMessage(MainActivity.SEND_MESSAGE);
				Bundle bundle = new Bundle();
				bundle.putInt(MainActivity.CMD_TYPE, unit.CmdType);
				bundle.putByteArray(MainActivity.CMD_Content, unit.CmdContent);
				msg.setData(bundle);
				msg.sendToTarget();
				int result = awaitReply(replyLength(unit.CmdType));
				if (result == TIMED_OUT) {
					linkDown(this, MainActivity.TIME_OUT, null);
					return;
				}
				// DONE covers ACK, CAN, a valid data frame, a lost BCC and too many bad frames,
				// each of which has already posted its own message.
				if (result == DONE) return;
				if (retry >= mMaxRetry) {
					mHandler.obtainMessage(MainActivity.CMD_FAILED).sendToTarget();
					return;
				}
			}
		}

		/**
		 * A data frame of the given length is answered with ACK, or with NAK when its BCC is
		 * wrong, after which the controller sends it again. The length comes from the command,
		 * since digits 2 and 3 look like STX and ETX.
		 */
		private int awaitReply(int length) throws IOException, InterruptedException {
			// Counts bad data frames for this one command; a NAK of our own frame returns at once
			// instead.
			int errors = 0;
			while (true) {
				// Each byte gets its own mTimeOut wait, so only a gap between bytes, not a long
				// reply, times out.
				Byte b = mmReceived.poll(mTimeOut, TimeUnit.MILLISECONDS);
				if (b == null) return TIMED_OUT;
				switch (b) {
				case ACK:
					mHandler.obtainMessage(MainActivity.RECEIVED_ACK).sendToTarget();
					return DONE;
				case NAK:
					mHandler.obtainMessage(MainActivity.RECEIVED_NAK).sendToTarget();
					return RESEND;
				case CAN:
					mHandler.obtainMessage(MainActivity.RECEIVED_CAN).sendToTarget();
					return DONE;
				case STX:
					// For a command that expects no data, the STX is skipped like any stray byte
					// and the wait goes on.
					if (length == 0) break;
					// Holds the digits and the ETX, e.g. 48 + 1 = 49 bytes for the status area;
					// the BCC is read after.
					byte[] frame = new byte[length + 1];
					for (int i = 0; i <= length; i++) {
						b = mmReceived.poll(mTimeOut, TimeUnit.MILLISECONDS);
						if (b == null) return TIMED_OUT;
						frame[i] = b;
					}
					b = mmReceived.poll(mTimeOut, TimeUnit.MILLISECONDS);
					// A missing BCC after a full frame ends the command without dropping the link,
					// unlike a missing digit.
					if (b == null) {
						mHandler.obtainMessage(MainActivity.BCC_LOST).sendToTarget();
						return DONE;
					}
					// The STX was already consumed, so the BCC is checked over the digits and the
					// ETX, matching frame().
					if (frame[length] == ETX && b == bcc(frame, 0, frame.length)) {
						byte[] data = new byte[length];
						System.arraycopy(frame, 0, data, 0, length);
						Message msg = mHandler.obtainMessage(MainActivity.RECEIVED_MESSAGE);
						Bundle bundle = new Bundle();
						bundle.putByteArray(MainActivity.DATA_NAME, data);
						msg.setData(bundle);
						msg.sendToTarget();
						// The controller gets ACK only for a frame that ended with ETX and had a
						// correct BCC.
						write(new byte[] { ACK });
						return DONE;
					}
					mHandler.obtainMessage(MainActivity.BCC_ERROR).sendToTarget();
					// The NAK is written before the count is checked: with mMaxRetry 2, the third
					// bad frame is still NAK'd and then ends as CMD_FAILED.
					write(new byte[] { NAK });
					if (++errors > mMaxRetry) {
						mHandler.obtainMessage(MainActivity.CMD_FAILED).sendToTarget();
						return DONE;
					}
					break;
				default:
					// Digits outside a frame and any other byte are dropped while waiting.
					break;
				}
			}
		}

		private void write(byte[] bytes) throws IOException {
			mmOutStream.write(bytes);
			mmOutStream.flush();
		}

		public void cancel() {
			mmRunning = false;
			// The interrupts wake both threads from their polls; closing the socket ends the
			// reader's blocking read.
			mmReader.interrupt();
			interrupt();
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}
}
