/*
 * Starts from the server choice, picks the slot to the right, fills the role-name form and checks
 * that slot 1 of the unit table then holds a role with that name.
 */
package game;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ActiveSession;
import unnamed.MenuScreen;
import unnamed.Unit;

/** J7: a role named in form 19 on an empty slot is created by the stand-in and shown there. */
public class CreateRoleTest {
	@BeforeClass
	public static void start() throws Exception {
		ServerChoiceTest.start();
		LoginTest.waitForState(11);
	}

	@Test
	public void aNamedRoleFillsTheEmptySlot() throws Exception {
		GameRun.press(GameRun.RIGHT);
		GameRun.press(GameRun.FIRE);
		LoginTest.waitForState(12);
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitForForm();
		ActiveSession form = ActiveSession.getInstance();
		((TextField) form.get(0)).setString("Bryn");
		GameRun.confirm(form, form.okCommand);
		// Two more left soft key presses follow the form's OK before the slot is checked.
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				// Polls up to 10 seconds for key 1, so the assertion below never reads a missing
				// entry.
				return MenuScreen.getInstance().unitTable.get(new Integer(1)) != null;
			}
		}, 10000);
		assertEquals("Bryn", ((Unit) MenuScreen.getInstance().unitTable.get(new Integer(1))).roleName);
	}
}
