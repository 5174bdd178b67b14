/*
 * Logs in, moves to the security data form, fills in four of its fields and sends it, then waits
 * for the menu screen's message to confirm the save.
 */
package game;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ActiveSession;
import unnamed.MenuScreen;

/** J4: the security data form (form 22 mode 2) sends what was typed; the stand-in keeps it. */
public class AccountOptionsTest {
	@BeforeClass
	public static void start() throws Exception {
		LoginTest.start();
		LoginTest.logIn();
		GameRun.press(GameRun.SOFT_RIGHT);
		// Back at state 2 after the right soft key, so the key presses in the test start from a
		// known screen.
		LoginTest.waitForState(2);
	}

	@Test
	public void theSecurityDataIsSentAndAccepted() throws Exception {
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.RIGHT);
		GameRun.press(GameRun.FIRE);
		LoginTest.waitForState(5);
		GameRun.press(GameRun.FIRE);
		GameRun.waitForForm();
		// Fields 0 and 4 are left as the form gives them.
		ActiveSession form = ActiveSession.getInstance();
		((TextField) form.get(1)).setString("secret");
		((TextField) form.get(2)).setString("01234567890");
		((TextField) form.get(3)).setString("01234567890");
		((TextField) form.get(5)).setString("blue");
		GameRun.confirm(form, form.okCommand);
		// Polls for up to 10 seconds; any other or missing reply text fails by timeout.
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return "Security data saved.".equals(MenuScreen.getInstance().messageText);
			}
		}, 10000);
	}
}
