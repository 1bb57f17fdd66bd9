/*
 * Drives the custom widgets with synthetic touch events and draws them into bitmaps, checking
 * which listener calls they make, the values PointSettingBar and Brightseekbar hold, and the
 * colours found in drawn pixels. touch builds and dispatches one MotionEvent; gesture and tap
 * chain it into down, move and up sequences. draw does the measure, layout and draw of one frame,
 * which the bars need before a touch can hit them.
 */
package dfr.jp.ActiveClutch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import dfr.jp.ActiveClutch2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The library's widgets, driven by touches as a finger would. PointSettingBar and Brightseekbar
 * place their touch areas while drawing, so those are drawn first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and position matter
		// here.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void gesture(View view, float x, float y, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	private static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Measures, lays out and draws the view, as a frame would. */
	private static Bitmap draw(View view) {
		// A measure spec of 0 is UNSPECIFIED, so each widget takes the size it was given in Init.
		view.measure(0, 0);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void slipButtonReportsOnlyRealChangesAndOnlyOnceEnabled() {
		SlipButton slip = new SlipButton(context);
		slip.Init(350, 100, "ECO", "Racing");
		List<Boolean> heard = new ArrayList<Boolean>();
		slip.SetOnChangedListener(heard::add);

		gesture(slip, 50, 50, 300, 50); // locked: "NO CONNECT"
		assertEquals(List.of(), heard);
		slip.IsEnable(true);
		gesture(slip, 50, 50, 300, 50); // released in the right half
		// Starting and ending in the right half leaves the state true, so nothing is heard.
		gesture(slip, 300, 50, 320, 50); // still right: no change
		gesture(slip, 300, 50, 40, 50);
		assertEquals(List.of(true, false), heard);

		// Drawn after the last gesture left it off, as the reference for the picture after the
		// cancel.
		Bitmap off = draw(slip);
		touch(slip, MotionEvent.ACTION_DOWN, 50, 50);
		touch(slip, MotionEvent.ACTION_MOVE, 300, 50);
		touch(slip, MotionEvent.ACTION_CANCEL, 300, 50); // a parent took the drag
		assertTrue(off.sameAs(draw(slip))); // the slider is back on the off side
		assertEquals(List.of(true, false), heard);
	}

	@Test
	public void itemSelectorClicksOnlyForAPressThatStaysOnTheButton() {
		ItemSelector selector = new ItemSelector(context);
		selector.Init(220, 60, 70, false);
		int[] clicks = { 0 };
		selector.SetOnSelectedListener(() -> clicks[0]++);

		// Of the presses below only this one counts: the display part, a press dragged off and
		// back, and a cancelled press give no click.
		tap(selector, 250, 35); // the button
		tap(selector, 100, 35); // the display part
		touch(selector, MotionEvent.ACTION_DOWN, 250, 35);
		touch(selector, MotionEvent.ACTION_MOVE, 250, 100); // off the button: the press is lost
		touch(selector, MotionEvent.ACTION_MOVE, 250, 35); // back on it: still lost
		touch(selector, MotionEvent.ACTION_UP, 250, 35);
		touch(selector, MotionEvent.ACTION_DOWN, 250, 35);
		touch(selector, MotionEvent.ACTION_CANCEL, 250, 35); // a parent took the gesture
		tap(selector, 100, 35);
		assertEquals(1, clicks[0]);
	}

	@Test
	public void pointSettingBarSelectsAnUnlockedPointAndHoldsItBetweenNeighboursAndLimits() {
		List<Object> points = new ArrayList<Object>(List.of(new PosPoint("S1", "Limit", 100, true, false),
				new PosPoint("S2", "Cut", 200, true, false), new PosPoint("S3", "Half", 300, false, false)));
		PointSettingBar bar = new PointSettingBar(context);
		bar.Init(240, 500, "Clutch", false, 3, 0, 999, points);
		List<Integer> heard = new ArrayList<Integer>();
		bar.SetOnPointSelected((b, value) -> heard.add(value));
		draw(bar);

		// The tap points come from the Start and End fields the bar filled while drawing.
		for (int i : new int[] { 2, 1 }) { // S3 is locked
			PosPoint p = (PosPoint) points.get(i);
			tap(bar, (p.Start_x + p.End_x) / 2, (p.Start_y + p.End_y) / 2);
		}
		// S2 stays selected from here on, and each SetProgress reports the value it was held to.
		bar.SetProgress(500); // held at S3
		bar.SetProgress(-5); // held at S1
		bar.SetmLimit(0, 250);
		// The limit 250 is tighter than S3's 300, so 250 is heard.
		bar.SetProgress(280); // held at the limit, below S3
		assertEquals(List.of(200, 300, 100, 250), heard);

		// A free neighbour is skipped, down to the first point
		points.set(1, new PosPoint("S2", "Cut", 150, true, true));
		points.set(2, new PosPoint("S3", "Half", 300, true, false));
		bar.SetmLimit(0, 999);
		draw(bar);
		PosPoint s3 = (PosPoint) points.get(2);
		// After the points were replaced the bar was drawn again, so S3's tap area follows its new
		// place.
		tap(bar, (s3.Start_x + s3.End_x) / 2, (s3.Start_y + s3.End_y) / 2);
		// 50 lies below S1's 100, so S3 passes free S2 at 150 and stops at 100.
		bar.SetProgress(50);
		assertEquals(100, ((PosPoint) points.get(2)).Value);

		// A single point has no range: it sits on the bottom line (500 - 15) and can be tapped there
		bar.Init(240, 500, "Clutch", false, 3, 0, 999, new ArrayList<Object>(List.of(new PosPoint("S1", "Limit", 400, true, false))));
		draw(bar);
		tap(bar, 80, 485);
		assertEquals(400, heard.get(heard.size() - 1).intValue());
	}

	@Test
	public void brightseekbarStepsByPaceOnItsButtonsAndByFlickDistanceOnADrag() {
		Brightseekbar seek = new Brightseekbar(context);
		seek.Init(40, 400, 5, 10); // buttons 60 high at each end; a step per 38 px dragged
		List<Integer> heard = new ArrayList<Integer>();
		seek.SetOnProgressChangedListener(heard::add);
		draw(seek);

		// Plus raises progress from 0 by the pace of 5, and minus lowers it back to 0.
		tap(seek, 28, 30); // plus
		tap(seek, 28, 380); // minus
		tap(seek, 28, 65); // the dots between, just below plus
		// 80 / 38 = 2.1, so two steps of one each take progress from 0 to 2; the press that
		// started on minus counts as no minus step.
		gesture(seek, 28, 380, 28, 300); // from minus, 80 px up: a drag of two steps, not a tap
		assertEquals(List.of(5, 0, 2), heard);
	}

	@Test
	public void progressBarOfType2RisesFromZeroByItsScale() {
		ProgressBar bar = new ProgressBar(context);
		bar.Init(85, 490, "Tuning", 0.3f, 1.2f, 2, false, new ArrayList<Object>(List.of(new PosPoint("MAX", "", 50, false, false),
				new PosPoint("0", "", 0, false, false), new PosPoint("MIN", "", -50, false, false))));
		bar.SetProgress(20, 20, "");
		Bitmap bitmap = draw(bar);
		// -50..50 spans 87% of the height below 8% for the title: +20 ends 20% of the span above zero
		float span = 490 * 0.87f, top = 490 * 0.08f + span / 2 - span * 0.2f;
		int x = bitmap.getWidth() / 2;
		assertEquals(List.of(false, true), List.of(green(bitmap.getPixel(x, (int) top - 4)), green(bitmap.getPixel(x, (int) top + 4))));
	}

	private static boolean green(int pixel) {
		// A pixel counts as green only when its green channel exceeds red by more than 40.
		return Color.green(pixel) > Color.red(pixel) + 40;
	}

	@Test
	public void lampLightsInItsModesColourEvenInTheModeItStartsIn() {
		LampButton lamp = new LampButton(context);
		lamp.Init(100, 100, "", 0f, "", 0f, LampButton.AUTO_MODE); // no text over the centre
		lamp.LampSwitch(true);
		// A new lamp's mode is already AUTO_MODE (0), and still it takes the mode's colour
		assertEquals("color_bar_auto_4", centreColour(lamp));
		lamp.SetMode(LampButton.NORMAL_MODE);
		assertEquals("lemp_color", centreColour(lamp));
		lamp.SetMode(42); // unknown: AUTO_MODE's colour
		assertEquals("color_bar_auto_4", centreColour(lamp));
	}

	/** The name of the colour resource nearest to the lamp's centre pixel. */
	private String centreColour(LampButton lamp) {
		int pixel = draw(lamp).getPixel(50, 50);
		// 0 means nothing chosen yet: the first candidate always wins, and later ones replace it
		// only when strictly nearer.
		int best = 0;
		for (int id : new int[] { R.color.color_bar_auto_4, R.color.color_bar_lounch_2, R.color.lemp_color }) {
			if (best == 0 || distance(pixel, context.getColor(id)) < distance(pixel, context.getColor(best))) best = id;
		}
		return context.getResources().getResourceEntryName(best);
	}

	private static int distance(int a, int b) {
		// Sum of the absolute red, green and blue differences; alpha is ignored.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
	}

	@Test
	public void specialAdapterTintsEachRowByItsType() {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String type : new String[] { "0", "2", "9" }) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("ItemText", "row " + type);
			row.put("ItemType", type);
			rows.add(row);
		}
		SpecialAdapter adapter = new SpecialAdapter(context, rows, android.R.layout.simple_list_item_1,
				new String[] { "ItemText" }, new int[] { android.R.id.text1 });
		ListView parent = new ListView(context);
		// Types 0 and 2 map to green and red; 9 has no colour of its own and stays transparent.
		int[] expected = { Color.GREEN, Color.RED, Color.TRANSPARENT };
		for (int i = 0; i < 3; i++) {
			int colour = ((ColorDrawable) adapter.getView(i, null, parent).getBackground()).getColor();
			// Only the RGB bits are compared here; alpha is checked on the next line within 1.
			assertEquals(expected[i] & 0xFFFFFF, colour & 0xFFFFFF);
			assertEquals(i < 2 ? 75 : 0, Color.alpha(colour), 1); // faint: 75 of 255
		}
	}
}
