package game;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** J34 on the front end: the main menu's exit cell (state 7) asks, and its dialog (15) ends the MIDlet. */
public class ExitTest {
	@BeforeClass
	public static void start() throws Exception {
		LoginTest.start();
	}

	@Test
	public void theExitCellAsksAndTheDialogEndsTheMidlet() throws Exception {
		GameRun.press(GameRun.UP);
		GameRun.press(GameRun.RIGHT);
		GameRun.press(GameRun.FIRE);
		LoginTest.waitForState(7);
		GameRun.press(GameRun.SOFT_RIGHT);
		LoginTest.waitForState(2);

		GameRun.press(GameRun.FIRE);
		LoginTest.waitForState(7);
		GameRun.press(GameRun.FIRE);
		LogoutTest.waitForDialog(15);
		Object midlet = game.CMidlet.getInstance();
		assertEquals(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
		LogoutTest.pressLast(GameRun.FIRE);
		LogoutTest.waitForExit(midlet);
	}
}
