package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Config;
import unnamed.GameContext;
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

	/** Waits for the role list with the data file's roles on it, taking keys (no wait box: 660 answered). */
	static void waitForRoles() throws InterruptedException {
		LoginTest.waitForState(11);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuScreen.getInstance().unitTable != null
						&& MenuScreen.getInstance().unitTable.get(new Integer(0)) != null
						&& !unnamed.GameCanvas.getInstance().dialogOpen;
			}
		}, 10000);
	}

	/** From the role list back to the server list, down to the given row, and chooses it. */
	static void chooseServerAgain(int row) throws Exception {
		GameRun.press(GameRun.SOFT_RIGHT);
		LoginTest.waitForState(3);
		for (int i = 0; i < row; i++) {
			GameRun.press(GameRun.DOWN);
		}
		GameRun.press(GameRun.FIRE);
	}

	@Test
	public void theChosenServerListsTheRolesOfTheDataFile() throws Exception {
		waitForRoles();
		assertEquals("Aster", ((Unit) MenuScreen.getInstance().unitTable.get(new Integer(0))).roleName);
	}

	@Test
	public void upAndDownOnTheRoleListChooseTheAddressOfTheNextServerChoice() throws Exception {
		waitForRoles();
		GameRun.press(GameRun.UP);
		assertTrue(Config.useHttp);
		chooseServerAgain(0);
		waitForRoles();
		assertEquals(2, GameContext.getInstance().channel);
		GameRun.press(GameRun.DOWN);
		assertFalse(Config.useHttp);
		chooseServerAgain(0);
		waitForRoles();
		assertEquals(1, GameContext.getInstance().channel);
	}

	/** Back from the role list: the offline Gamma is refused with the data file's text, Alpha is entered. */
	@Test
	public void anOfflineServerIsRefusedAndAnOnlineOneChosenAgain() throws Exception {
		waitForRoles();
		chooseServerAgain(2);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return "This server is not open.".equals(MenuScreen.getInstance().messageText);
			}
		}, 10000);
		assertEquals(3, MenuScreen.getInstance().currentState);
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.press(GameRun.UP);
		GameRun.press(GameRun.UP);
		GameRun.press(GameRun.FIRE);
		waitForRoles();
	}

	/** `*` on a role and the dialog's confirm: the stand-in deletes it and the slot empties (752). */
	@Test
	public void aConfirmedDeleteEmptiesTheRolesSlot() throws Exception {
		waitForRoles();
		assertNotNull(MenuScreen.getInstance().unitTable.get(new Integer(2)));
		for (int i = 0; i < 3 && MenuScreen.getInstance().selectedIndex != 2; i++) {
			GameRun.press(GameRun.LEFT);
		}
		GameRun.press('*');
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuScreen.getInstance().unitTable.get(new Integer(2)) == null
						&& MenuScreen.getInstance().messageBox == null;
			}
		}, 10000);
		assertEquals("Aster", ((Unit) MenuScreen.getInstance().unitTable.get(new Integer(0))).roleName);
	}
}
