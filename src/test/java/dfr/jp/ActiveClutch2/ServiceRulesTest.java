/*
 * Tests BluetoothConversationService's framing, BCC check and retry rules, with the test playing
 * the controller by hand. connect() builds the service with a handler that copies every message
 * into messages, connects to Host's device, waits for state 3, and then takes both pipes of the
 * socket. The test reads what the app sends from fromApp and writes replies into toApp. Each test
 * sends a command, reads its frame, answers with ACK, NAK or a built reply, and then counts the
 * resulting messages by what. stop() ends the service after each test.
 */
package dfr.jp.ActiveClutch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the link rests on, through BluetoothConversationService with the test speaking for
 * the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
	private final List<Message> messages = new ArrayList<Message>();
	private Host host;
	private BluetoothConversationService service;
	private DataInputStream fromApp;
	private OutputStream toApp;

	@Before
	public void connect() throws Exception {
		host = new Host(false);
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message after handleMessage returns, so a copy is kept;
				// storing msg itself would later show cleared fields.
				messages.add(Message.obtain(msg));
			}
		};
		service = new BluetoothConversationService(RuntimeEnvironment.getApplication(), handler);
		service.connect(host.device);
		// The pipes are used only once getState() reports 3; reading before that could find no
		// socket streams yet.
		assertTrue(host.waitFor(() -> service.getState() == 3));
		// The sink holds what the app writes, and the feeder supplies what the app reads.
		fromApp = new DataInputStream(host.socket.getOutputStreamSink());
		toApp = host.socket.getInputStreamFeeder();
	}

	@After
	public void stop() {
		service.stop();
	}

	/** Frames carry STX, command, area, data, ETX and the XOR of all after STX. */
	@Test
	public void aWriteFrameEndsWithTheBccOfAllAfterStx() throws Exception {
		service.sendSetWriteArea(1, new byte[] { 1, 2, 3, 15 });
		// Nine bytes: STX, 'W', area 1, four data bytes, ETX and BCC.
		byte[] frame = new byte[9];
		fromApp.readFully(frame);
		// The BCC covers the command through ETX; STX is left out.
		byte bcc = (byte) ('W' ^ 1 ^ 1 ^ 2 ^ 3 ^ 15 ^ 0x03);
		assertArrayEquals(new byte[] { 0x02, 'W', 1, 1, 2, 3, 15, 0x03, bcc }, frame);
		answer(BluetoothConversationService.ACK);
		// The ACK must arrive as exactly one RECEIVED_ACK message.
		assertTrue(host.waitFor(() -> count(MainActivity.RECEIVED_ACK) == 1));
	}

	/** A NAK'd frame is sent again max_retry times at most, then the command fails. */
	@Test
	public void aNakdFrameIsResentAtMostMaxRetryTimes() throws Exception {
		// A position reset has no area or data bytes, so its frame is four bytes: STX, command,
		// ETX and BCC.
		service.sendPositionReset();
		byte[] frame = new byte[4];
		// Four frames are read and NAK'd: the first send and three resends.
		for (int i = 0; i <= 3; i++) {
			fromApp.readFully(frame);
			answer(BluetoothConversationService.NAK);
		}
		assertTrue(host.waitFor(() -> count(MainActivity.CMD_FAILED) == 1));
		// Each frame sent, resends included, posts one SEND_MESSAGE.
		assertEquals(4, count(MainActivity.SEND_MESSAGE));
		// After the failure nothing more is sent, so the pipe is empty.
		assertEquals(0, fromApp.available());
	}

	/**
	 * The reply's length comes from the command, though digits 2 and 3 look like STX and ETX; a
	 * wrong BCC is NAK'd, and the frame sent again is taken and ACK'd.
	 */
	@Test
	public void aReplyIsReadByItsCommandsLengthAndCheckedByItsBcc() throws Exception {
		// A status read frame is four bytes, since it carries no area byte.
		service.sendGetReadArea();
		fromApp.readFully(new byte[4]);
		// The status reply has 48 digits.
		byte[] status = digits(48);
		answer(reply(status, false));
		// A good reply is answered with a single ACK byte.
		assertEquals(BluetoothConversationService.ACK, fromApp.readByte());
		// An area read adds the area byte, so its frame is five bytes.
		service.sendGetWriteArea(0);
		fromApp.readFully(new byte[5]);
		// The area reply has 108 digits.
		byte[] area = digits(108);
		answer(reply(area, true));
		// The flipped BCC makes the app NAK instead of passing the data on.
		assertEquals(BluetoothConversationService.NAK, fromApp.readByte());
		// The resent, correct frame is accepted.
		answer(reply(area, false));
		assertEquals(BluetoothConversationService.ACK, fromApp.readByte());
		// Only the two good replies give RECEIVED_MESSAGE; the bad one gives a single BCC_ERROR.
		assertTrue(host.waitFor(() -> count(MainActivity.RECEIVED_MESSAGE) == 2));
		assertEquals(1, count(MainActivity.BCC_ERROR));
		List<byte[]> data = new ArrayList<byte[]>();
		for (Message msg : messages) {
			if (msg.what == MainActivity.RECEIVED_MESSAGE) data.add(msg.getData().getByteArray(MainActivity.DATA_NAME));
		}
		assertArrayEquals(status, data.get(0));
		assertArrayEquals(area, data.get(1));
	}

	private static byte[] digits(int length) {
		byte[] digits = new byte[length];
		// i % 16 runs 0, 1, 2, 3, ..., 15, 0, ..., so bytes equal to STX (2) and ETX (3) occur
		// inside the data. A reader that stopped at ETX instead of counting by length would cut
		// the reply short.
		for (int i = 0; i < length; i++) digits[i] = (byte) (i % 16);
		return digits;
	}

	private static byte[] reply(byte[] digits, boolean wrongBcc) {
		byte[] reply = new byte[digits.length + 3];
		reply[0] = 0x02;
		System.arraycopy(digits, 0, reply, 1, digits.length);
		reply[digits.length + 1] = 0x03;
		byte bcc = 0;
		// The XOR runs over the digits and ETX, which are indices 1 to length + 1, and skips STX.
		for (int i = 1; i <= digits.length + 1; i++) bcc ^= reply[i];
		// Flipping the lowest bit always makes the BCC differ from the correct one.
		reply[digits.length + 2] = (byte) (wrongBcc ? bcc ^ 0x01 : bcc);
		return reply;
	}

	private void answer(byte... bytes) throws Exception {
		toApp.write(bytes);
		toApp.flush();
	}

	private int count(int what) {
		int count = 0;
		for (Message msg : messages) {
			if (msg.what == what) count++;
		}
		return count;
	}
}
