/*
 * Registers a new account through the client's form and checks the answer: the login tests' start
 * runs once, key presses reach the form, its three fields (name, password, password again) are
 * filled and confirmed, then the test waits for the reply.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ActiveSession;
import unnamed.GameData;

/** J3: the register form's account is created on the stand-in, which answers with it (783). */
public class RegisterTest {
	@BeforeClass
	public static void start() throws Exception {
		LoginTest.start();
	}

	@Test
	public void aNewAccountIsCreatedAndReturned() throws Exception {
		GameRun.press(GameRun.RIGHT);
		GameRun.press(GameRun.FIRE);
		// The form is opened only after the screen reaches state 9.
		LoginTest.waitForState(9);
		GameRun.press(GameRun.FIRE);
		GameRun.waitForForm();
		ActiveSession form = ActiveSession.getInstance();
		((TextField) form.get(0)).setString("newbie");
		((TextField) form.get(1)).setString("pass12");
		((TextField) form.get(2)).setString("pass12");
		GameRun.confirm(form, form.okCommand);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				// The reply puts the account name in timeText and the password in noteText; the
				// wait allows ten seconds for it.
				return "newbie".equals(GameData.getInstance().timeText);
			}
		}, 10000);
		assertEquals("pass12", GameData.getInstance().noteText);
	}
}
