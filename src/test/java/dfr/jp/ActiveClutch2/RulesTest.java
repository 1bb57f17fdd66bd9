/*
 * Checks the app's plain rules under Robolectric with a fixed 480x800 mdpi screen. These are the
 * clamp that a numeric field applies as its text changes, the settings XML written and parsed
 * back, and ACContext's decoding and encoding of the status and setting areas with an engine rate
 * and a vehicle rate. Each test builds its own objects. Only the field test starts the activity,
 * through Host, and close() releases it after that test.
 */
package dfr.jp.ActiveClutch2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: the field clamp, the settings XML and the area codec. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class RulesTest {
	/**
	 * Only the field test sets this; the other tests leave it null, so close() must check for
	 * null.
	 */
	private Host host;

	@After
	public void close() {
		if (host != null) host.close();
	}

	/** ParamTextWatcher: a number past the range becomes the maximum, empty text the minimum. */
	@Test
	public void fieldIsClampedAndEmptyTextResetsToTheMinimum() throws Exception {
		// start() must run before findViewById, because the views exist only once the activity is
		// up.
		host = new Host(false).start();
		MainActivity activity = host.activity;
		EditText accMiddle = (EditText) activity.findViewById(R.id.motorAccMiddleText); // 0..100
		// Setting the text fires the field's watcher, which rewrites it at once: 150 is past the
		// maximum of 100, so the text reads "100" by the next line.
		accMiddle.setText("150");
		assertEquals("100", accMiddle.getText().toString());
		// Empty text is not left empty: the watcher puts in the minimum, 0.
		accMiddle.setText("");
		assertEquals("0", accMiddle.getText().toString());
	}

	/** SaxHandler: the XML keeps revs times 10, and reading it back divides them again. */
	@Test
	public void settingsXmlWritesAndReadsBack() {
		Context context = RuntimeEnvironment.getApplication();
		ACContext set = new ACContext();
		set.setGroup("Racing");
		set.setPattern("Lounch");
		set.setS2pos(321);
		set.setRevB(1234);
		// The first argument comes back as the pattern name, and "2" and "4" come back as the
		// engine and vehicle speed rates (see the assertion below). RevB 1234 is written as 12340.
		String xml = new SaxHandler(context).getACC2XML("Track", new ArrayList<ACContext>(Arrays.asList(set)), "2", "4");
		assertTrue(xml.contains("<REVB value=\"12340\""));
		SaxHandler back = new SaxHandler(context);
		back.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// The set is found again under its group and pattern names, Racing and Lounch, so both
		// must survive the round trip.
		ACContext read = back.getACC_Racing_Lounch();
		// The pattern name and the rates return as the same strings, S2pos as written, and RevB
		// divided back from 12340 to 1234.
		assertArrayEquals(new Object[] { "Track", "2", "4", 321, 1234 },
				new Object[] { back.getPatternName(), back.getEngineSpeedRate(), back.getVhicleSpeedRate(), read.getS2pos(), read.getRevB() });
	}

	/** ACContext.SetReadArea: the status fields, the switch bits and the control mode. */
	@Test
	public void readAreaIsDecoded() {
		ACContext status = new ACContext();
		// Error, positioned, position code, target, position, vehicle pulse, engine pulse,
		// adjustment, switches (accel, brake, neutral), control mode, reverse X, gain
		status.SetReadArea(digits(0, 0, 3, 400, 410, 200, 150, 520, 0x0086, 4, 100, 50), 0.5f, 1f);
		// Engine pulse 150 reads as 3000 and reverse X 100 as 2000, which is pulses times 10
		// divided by the 0.5 rate. Vehicle pulse 200 reads as 56, while the next test reads 100 as
		// 113, so the speed falls as the pulse value rises.
		assertArrayEquals(new int[] { 3, 400, 410, 56, 3000, 520, 4, 2000, 50 },
				new int[] { status.getNowPositionCode(), status.getTargetPositionValue(), status.getNowPositionValue(),
						status.getSpeedRPM(), status.getEnginePRM(), status.getSposAdjust(), status.getCtrlMode(),
						status.getRevXPRM(), status.getNowGainValue() });
		assertArrayEquals(new boolean[] { true, false, true, true, false, false, false, false, true },
				new boolean[] { status.isPositioned(), status.isACC(), status.isAccelSW(), status.isBreakSW(), status.isClutchSW(),
						status.isStartSW(), status.isSideSW(), status.isSlopeSW(), status.isNeutralSw() });
	}

	/** ACContext.GetWriteArea and SetWriteArea: revs go out as pulses at the engine rate, and come back. */
	@Test
	public void writeAreaRoundTripsWithTheRates() {
		ACContext set = new ACContext();
		set.setS1pos(120);
		set.setRevB(6000);
		set.setRevL(1600);
		set.setMotorGain6(610);
		set.setRefVehicleSpeed(20);
		set.setMotorAccLow(25);
		byte[] area = set.GetWriteArea(0.5f, 1f);
		// RevB is the eighth four-digit field, at digits 28 to 31. At the engine rate of 0.5, 6000
		// rpm is 6000 * 0.5 / 10 = 300 pulses = 0x012C, sent as the digits 0, 1, 2, 12.
		assertArrayEquals(new byte[] { 0, 1, 2, 12 }, Arrays.copyOfRange(area, 28, 32)); // brake 6000 rpm: 300 pulses
		ACContext back = new ACContext();
		// Reading back with the same rates must restore every value. A different engine rate would
		// scale RevB and RevL.
		back.SetWriteArea(area, 0.5f, 1f);
		assertArrayEquals(new int[] { 120, 6000, 1600, 610, 20, 25 },
				new int[] { back.getS1pos(), back.getRevB(), back.getRevL(), back.getMotorGain6(), back.getRefVehicleSpeed(),
						back.getMotorAccLow() });
	}

	/** ACContext's pulse conversions, each way, and a zero vehicle pulse or speed staying zero. */
	@Test
	public void pulsesConvertBothWaysAndZeroStaysZero() {
		ACContext acc = new ACContext();
		// With rate 2, 300 pulses give 300 * 10 / 2 = 1500 rpm and back. Vehicle pulse 100 and
		// speed 113 map to each other, and a zero pulse or zero speed gives 0 rather than dividing
		// by zero.
		assertArrayEquals(new int[] { 1500, 300, 113, 100, 0, 0 },
				new int[] { acc.calEnginePRM(300, 2f), acc.calEnginePaluse(1500, 2f), acc.calVehicleSpeed(100, 1f),
						acc.calVehiclePaluse(113, 1f), acc.calVehicleSpeed(0, 1f), acc.calVehiclePaluse(0, 1f) });
	}

	/** Four hex digits a value, most significant first, as the controller sends them. */
	private static byte[] digits(int... values) {
		// For example, 400 = 0x0190 gives 0, 1, 9, 0, and 0x0086 gives 0, 0, 8, 6. Bits above the
		// sixteenth are dropped.
		byte[] digits = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++) {
			for (int d = 0; d < 4; d++) digits[i * 4 + d] = (byte) ((values[i] >> (12 - 4 * d)) & 0x0f);
		}
		return digits;
	}
}
