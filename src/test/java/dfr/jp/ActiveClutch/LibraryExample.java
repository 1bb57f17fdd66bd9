/*
 * Builds a small screen from the library's parts and saves it as an image, with no device
 * involved. A status area decoded by ACContext sets the clutch bar, the mode lamp and the clutch
 * lamp; one settings set is written to XML by SaxHandler, saved, parsed back from disk, and its
 * positions become the bar's lines. The widgets are placed in nested LinearLayouts, laid out by
 * idling the main looper, then drawn into a bitmap written as PNG, while the decoded values are
 * printed.
 */
package dfr.jp.ActiveClutch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library in use, under Robolectric: a read area decoded by ACContext drives a ProgressBar and
 * two LampButtons, a settings file is written by SaxHandler and read back, and the screen is
 * written as target/library-example.png. Run: mvn -q test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {
	@Test
	public void run() throws Exception {
		// A plain Activity supplies the context and window the widgets need.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The controller's read area: 12 words of four hex digits each, most significant first.
		byte[] area = new byte[48];
		// Pairs of word index and value; unlisted words stay zero.
		int[][] words = { { 2, 2 }, { 3, 420 }, { 4, 380 }, { 5, 226 }, { 6, 30 }, { 8, 0x09 }, { 9, LampButton.LAUNCH_MODE }, { 11, 12 } };
		for (int[] w : words) word(area, w[0], w[1]); // code, target, position, speed and engine pulses, switches, mode, gain
		ACContext status = new ACContext();
		// With both rates 1.0, 30 engine pulses give 30 * 100 / 1.0 = 3000 rpm and 226 speed
		// pulses give 11302.982 / 226 = 50 km/h; word 8's 0x09 sets bits 0 and 3, so ACC and the
		// clutch switch are on.
		status.SetReadArea(area, 1.0f, 1.0f);
		System.out.println("read area: position " + status.getNowPositionValue() + " -> " + status.getTargetPositionValue()
				+ ", " + status.getSpeedRPM() + " km/h, " + status.getEnginePRM() + " rpm, mode " + status.getCtrlMode()
				+ ", ACC " + status.isACC() + ", clutch " + status.isClutchSW() + ", gain " + status.getNowGainValue());

		// A settings file holding one ECO/Auto set, written, then parsed back from the file.
		ACContext set = new ACContext();
		set.setGroup("ECO");
		set.setPattern("Auto");
		set.setS1pos(120);
		set.setS2pos(320);
		set.setS3pos(470);
		set.setS5pos(620);
		set.setS6pos(880);
		set.setRevB(2900);
		// The two strings are stored as the engine and vehicle pulse rates and come back through
		// the getters printed below.
		String xml = new SaxHandler(activity).getACC2XML("My settings", new ArrayList<ACContext>(Arrays.asList(set)), "1.0", "1.0");
		// Files.write does not create folders, so target must already exist.
		Files.write(Paths.get("target/library-example.xml"), xml.getBytes(StandardCharsets.UTF_8));
		SaxHandler file = new SaxHandler(activity);
		try (FileInputStream in = new FileInputStream("target/library-example.xml")) {
			file.parse(in);
		}
		ACContext eco = file.getACC_ECO_Auto();
		// S4 is never set above, so only the five positions that were given are taken.
		int[] s = { eco.getS1pos(), eco.getS2pos(), eco.getS3pos(), eco.getS5pos(), eco.getS6pos() };
		System.out.println("settings file \"" + file.getPatternName() + "\": ECO/Auto S1..S6 " + Arrays.toString(s)
				+ ", REVB " + eco.getRevB() + ", pulse rates " + file.getEngineSpeedRate() + " / " + file.getVhicleSpeedRate());

		// The widgets, each sized by its Init. The bar's lines are the positions read back.
		List<Object> points = new ArrayList<Object>();
		String[] names = { "", "Cut", "Half", "Drive", "" };
		// Each read-back position becomes one line on the bar, labelled from names by the same
		// index.
		for (int i = 0; i < s.length; i++) points.add(new PosPoint("S" + i, names[i], s[i], false, false));
		ProgressBar clutch = new ProgressBar(activity);
		clutch.Init(135, 420, "Clutch", 1f, 1f, ProgressBar.AUTO_MODE, true, points);
		clutch.SetMode(status.getCtrlMode());
		clutch.SetProgress(status.getNowPositionValue(), status.getTargetPositionValue(), status.getNowGainValue(), "C");
		LampButton mode = new LampButton(activity);
		mode.Init(120, 70, "AUTO", 1f, "Mode", 1f, LampButton.AUTO_MODE);
		mode.SetMode(status.getCtrlMode());
		mode.LampSwitch(true);
		LampButton clutchLamp = new LampButton(activity);
		clutchLamp.Init(70, 70, "C", 1f, "Clutch", 1f, LampButton.NORMAL_MODE);
		clutchLamp.LampSwitch(status.isClutchSW());
		SlipButton ecoRacing = new SlipButton(activity);
		ecoRacing.Init(400, 90, "ECO", "Racing");
		ecoRacing.IsEnable(true);
		ItemSelector fileSelector = new ItemSelector(activity);
		fileSelector.Init(300, 70, 70, false);
		fileSelector.SetSelectedItem(0, file.getPatternName());

		LinearLayout top = box(activity, LinearLayout.HORIZONTAL, clutch, box(activity, LinearLayout.VERTICAL, mode, clutchLamp));
		activity.setContentView(box(activity, LinearLayout.VERTICAL, top, ecoRacing, fileSelector));
		// Without this pass the decor view keeps zero size, and createBitmap below would throw.
		shadowOf(Looper.getMainLooper()).idle(); // lays the new content out, as the next frame would

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/library-example.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/library-example.xml and target/library-example.png");
	}

	/**
	 * Stacks the views in one LinearLayout with 8 px padding on every side.
	 */
	static LinearLayout box(Activity activity, int orientation, View... views) {
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(orientation);
		box.setPadding(8, 8, 8, 8);
		for (View v : views) box.addView(v);
		return box;
	}

	/** Puts value into word index of the area as four hex digits. */
	static void word(byte[] area, int index, int value) {
		// Same encoding as ACContextTest.word: most significant digit first, bits above 16 lost.
		for (int i = 0; i < 4; i++) area[index * 4 + i] = (byte) ((value >> (12 - 4 * i)) & 0xF);
	}
}
