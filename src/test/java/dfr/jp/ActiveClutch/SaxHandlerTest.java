/*
 * Checks that settings XML written by getACC2XML reads back into SaxHandler's four named slots
 * with every field, and where parsing stops on an element without a value. Sets are built from
 * full setting areas so every field differs, written out, read back, then written out again for
 * comparison.
 */
package dfr.jp.ActiveClutch;

import static dfr.jp.ActiveClutch.ACContextTest.word;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SaxHandler's settings XML. Robolectric supplies the string resources the group and pattern names
 * are matched against, and the ShadowXml stand-in parser.
 */
@RunWith(RobolectricTestRunner.class)
public class SaxHandlerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** A set whose every written field has its own value. */
	private static ACContext set(String group, String pattern, int seed) {
		// seed + 7 * w gives every word its own value, e.g. seed 100 gives 100, 107, 114 and so
		// on.
		byte[] area = new byte[92];
		for (int w = 0; w < 23; w++) word(area, w, seed + 7 * w);
		ACContext acc = new ACContext();
		acc.SetWriteArea(area, 1.0f, 1.0f);
		acc.setGroup(group);
		acc.setPattern(pattern);
		// Set apart from the area, so this field differs between sets as well.
		acc.setMotorAccHi(seed + 1);
		return acc;
	}

	private static ArrayList<ACContext> list(ACContext... sets) {
		return new ArrayList<ACContext>(Arrays.asList(sets));
	}

	private SaxHandler read(String xml) {
		SaxHandler reader = new SaxHandler(context);
		// Parses the string's UTF-8 bytes as a file would be parsed.
		reader.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return reader;
	}

	@Test
	public void writtenSetsReadBackIntoTheirSlotsWithEveryField() {
		ACContext[] sets = { set("ECO", "Auto", 100), set("ECO", "Lounch", 200), set("Racing", "Auto", 300),
				set("Racing", "Lounch", 400) };
		sets[0].setRevB(1234);
		SaxHandler writer = new SaxHandler(context);
		ArrayList<ACContext> written = list(sets);
		written.add(set("Sport", "Auto", 500)); // matches no slot, so it is dropped
		SaxHandler reader = read(writer.getACC2XML("File 1", written, "2.5", "1.5"));

		assertEquals("File 1", reader.getPatternName());
		assertEquals("2.5", reader.getEngineSpeedRate());
		assertEquals("1.5", reader.getVhicleSpeedRate());
		assertEquals(1234, reader.getACC_ECO_Auto().getRevB()); // as written: the app's twin reads 1234 as 123
		ArrayList<ACContext> slots = list(reader.getACC_ECO_Auto(), reader.getACC_ECO_Lounch(), reader.getACC_Racing_Auto(),
				reader.getACC_Racing_Lounch());
		// Serialising both lists the same way compares every written field of the four slots at
		// once, in the order ECO Auto, ECO Lounch, Racing Auto, Racing Lounch; the empty name and
		// rates keep those out of the comparison.
		assertEquals(writer.getACC2XML("", list(sets), "", ""), writer.getACC2XML("", slots, "", ""));
	}

	@Test
	public void missingValueFallsBackToZeroOnlyForMotorAccElsewhereItEndsTheParse() {
		// The ECO set is complete except for a MOTOR_ACC_LOW without value; the Racing Auto S1POS
		// without value is where reading stops, so the later set and ENGINEPULSE are never taken.
		SaxHandler reader = read("<Root><FILENAME value=\"F\"/>"
				+ "<GROUPANDPATTERN group=\"ECO\" pattern=\"Auto\"><S1POS value=\"5\"/><MOTOR_ACC_LOW/></GROUPANDPATTERN>"
				+ "<GROUPANDPATTERN group=\"Racing\" pattern=\"Auto\"><S1POS/></GROUPANDPATTERN>"
				+ "<GROUPANDPATTERN group=\"Racing\" pattern=\"Lounch\"><S1POS value=\"6\"/></GROUPANDPATTERN>"
				+ "<ENGINEPULSE value=\"2.0\"/></Root>");

		assertEquals(5, reader.getACC_ECO_Auto().getS1pos());
		assertEquals(0, reader.getACC_ECO_Auto().getMotorAccLow());
		assertEquals("F", reader.getPatternName()); // read before the failure
		assertNull(reader.getACC_Racing_Auto()); // its S1POS had no value
		assertNull(reader.getACC_Racing_Lounch()); // after the failure, nothing is read
		assertNull(reader.getEngineSpeedRate());
	}
}
