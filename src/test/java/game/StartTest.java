package game;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.MenuScreen;

/** J1: from the MIDlet's start through the logo and the title to the main menu. */
public class StartTest {
	@BeforeClass
	public static void start() throws Exception {
		GameRun.start();
	}

	private static void waitForState(final int state, long millis) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuScreen.getInstance() != null && MenuScreen.getInstance().currentState == state;
			}
		}, millis);
	}

	@Test
	public void logoThenTitleThenAKeyOpensTheMainMenu() throws Exception {
		waitForState(1, 10000);
		GameRun.press(GameRun.FIRE);
		waitForState(2, 10000);
	}
}
