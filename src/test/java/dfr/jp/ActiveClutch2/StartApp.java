package dfr.jp.ActiveClutch2;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: MainActivity connects to the stand-in
 * controller chosen from the device list, runs for a few seconds, then the Logs tab's entries are
 * printed and each tab is written as target/tab-N.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host host = new Host(true).start();
		host.chooseController();
		host.runFor(3000);
		for (int tab = 0; tab < 4; tab++) {
			host.selectTab(tab);
			host.runFor(500);
			host.savePng("target/tab-" + (tab + 1) + ".png");
		}
		for (Map<String, String> row : host.logs()) {
			System.out.println(row.get("ItemTitle") + " | " + row.get("ItemText"));
		}
	}
}
