package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Config;
import unnamed.MenuScreen;
import unnamed.Unit;

/** J5 and J6: choosing a server moves to the game connection and lists the account's roles. */
public class ServerChoiceTest {
	@BeforeClass
	public static void start() throws Exception {
		LoginTest.start();
		LoginTest.logIn();
		GameRun.press(GameRun.FIRE);
	}

	@Test
	public void theChosenServerListsTheRolesOfTheDataFile() throws Exception {
		LoginTest.waitForState(11);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuScreen.getInstance().unitTable.get(new Integer(0)) != null;
			}
		}, 10000);
		assertEquals("Aster", ((Unit) MenuScreen.getInstance().unitTable.get(new Integer(0))).roleName);
	}

	@Test
	public void upAndDownOnTheRoleListSwitchTheTransport() throws Exception {
		LoginTest.waitForState(11);
		GameRun.press(GameRun.UP);
		assertTrue(Config.useHttp);
		GameRun.press(GameRun.DOWN);
		assertFalse(Config.useHttp);
	}
}
