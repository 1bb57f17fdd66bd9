/*
 * Checks ACContext's decoding of the 48-digit status area and the 92-digit setting area, its
 * conversions between pulses and rpm or km/h, and that a setting area read in is written out
 * unchanged. Each test builds raw areas with word(), passes them with the engine and vehicle pulse
 * rates, then reads the getters.
 */
package dfr.jp.ActiveClutch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ACContext's area codec: each value is four hex digits, one per byte, most significant first.
 */
public class ACContextTest {
	/** Puts value into word index of the area as four hex digits. */
	static void word(byte[] area, int index, int value) {
		// Digit i takes the four bits starting 12 - 4i up, e.g. 0x1234 gives 1, 2, 3, 4; bits
		// above 16 are lost.
		for (int i = 0; i < 4; i++) area[index * 4 + i] = (byte) ((value >> (12 - 4 * i)) & 0xF);
	}

	@Test
	public void readAreaDecodesWordsSwitchBitsAndConversions() {
		// 12 words of four digits, the status area's length.
		byte[] area = new byte[48];
		word(area, 0, 0x1234); // error state
		word(area, 3, 420); // target position
		word(area, 4, 380); // current position
		word(area, 5, 100); // vehicle speed pulse
		word(area, 6, 500); // engine pulse
		word(area, 8, 0x1A5); // switch bits 0, 2, 5, 7, and bit 8, which no switch uses
		word(area, 10, 30); // reverse check X pulse
		word(area, 11, 0xFFFF); // gain
		ACContext acc = new ACContext();
		// Engine pulse rate 2.0 and vehicle rate 1.0, as the conversions asserted below show.
		acc.SetReadArea(area, 2.0f, 1.0f);

		assertEquals(0x1234, acc.getErrorState());
		assertTrue(acc.isPositioned()); // its word is zero
		assertEquals(420, acc.getTargetPositionValue());
		assertEquals(380, acc.getNowPositionValue());
		assertEquals(113, acc.getSpeedRPM()); // 11302.982 / (100 * 1.0)
		assertEquals(25000, acc.getEnginePRM()); // 500 * 100 / 2.0: the app's twin scales by 10
		// Word 10's 30 pulses use the engine conversion: 30 * 100 / 2.0 = 1500.
		assertEquals(1500, acc.getRevXPRM());
		assertEquals(65535, acc.getNowGainValue());
		// Bits 0 to 7 of word 8 map, in this order, onto the eight switch getters.
		assertArrayEquals(new boolean[] { true, false, true, false, false, true, false, true },
				new boolean[] { acc.isACC(), acc.isAccelSW(), acc.isBreakSW(), acc.isClutchSW(), acc.isStartSW(),
						acc.isSideSW(), acc.isSlopeSW(), acc.isNeutralSw() });

		word(area, 1, 1);
		acc.SetReadArea(area, 2.0f, 1.0f);
		assertFalse(acc.isPositioned());

		ACContext copy = new ACContext();
		copy.GetValueFromACContext(acc);
		assertEquals(65535, copy.getNowGainValue());
	}

	@Test
	public void writeAreaReadsBackInTheSameLayoutAndKeepsLow16Bits() {
		// 23 words, the setting area's length.
		byte[] area = new byte[92];
		// The mask applies to the product, so each word keeps its low 16 bits.
		for (int w = 0; w < 23; w++) word(area, w, 0x1A57 * (w + 1) & 0xFFFF); // every digit varies
		word(area, 6, 100); // rev0 pulse: kept as 113 km/h, written back as 100
		word(area, 20, 100); // reference speed pulse: 113 km/h, and 113 km/h is 100 again
		ACContext acc = new ACContext();
		acc.SetWriteArea(area, 1.0f, 1.0f);

		assertEquals(0x1A57, acc.getS1pos());
		assertEquals(0x1A57 * 8 * 100, acc.getRevB()); // word 7's pulses kept as rpm: * 100 / 1.0
		assertEquals(113, acc.getRefVehicleSpeed());
		assertEquals(0x1A57 * 23 & 0xFFFF, acc.getMotorAccLow());
		assertArrayEquals(area, acc.GetWriteArea(1.0f, 1.0f));

		acc.setS1pos(0x12345);
		byte[] written = acc.GetWriteArea(1.0f, 1.0f);
		// 0x12345 keeps only its low 16 bits, 0x2345, whose digits are 2, 3, 4, 5.
		assertArrayEquals(new byte[] { 2, 3, 4, 5 }, new byte[] { written[0], written[1], written[2], written[3] });
	}

	@Test
	public void conversionsRoundDownAndTreatZeroAsZero() {
		ACContext acc = new ACContext();
		assertEquals(51, acc.calEnginePaluse(2599, 2.0f)); // 25.99 * 2.0: the last two rpm digits count
		// 501 * 100 / 2.0 = 25050 rpm, and 25050 * 2.0 / 100 = 501 pulses again.
		assertEquals(501, acc.calEnginePaluse(acc.calEnginePRM(501, 2.0f), 2.0f)); // 25050 rpm and back
		assertEquals(500, acc.calEnginePaluse(25000, 2.0f));
		assertEquals(113, acc.calVehicleSpeed(100, 1.0f));
		// 11302.982 / 113 = 100.03, rounded down to 100.
		assertEquals(100, acc.calVehiclePaluse(113, 1.0f));
		for (int zero : new int[] { acc.calEnginePRM(0, 0f), acc.calEnginePaluse(0, 0f), acc.calVehicleSpeed(0, 0f),
				acc.calVehiclePaluse(0, 0f) }) {
			assertEquals(0, zero); // not Integer.MAX_VALUE from a division by zero
		}

		byte[] area = new byte[48];
		word(area, 6, 500);
		word(area, 10, 30);
		acc.SetReadArea(area, 2.0f, 1.0f);
		// Recomputes from the pulses kept by SetReadArea with the new rate: 500 * 100 / 4.0 =
		// 12500 and 30 * 100 / 4.0 = 750.
		acc.resetEnginePRM(4.0f);
		assertEquals(12500, acc.getEnginePRM());
		assertEquals(750, acc.getRevXPRM());
	}
}
