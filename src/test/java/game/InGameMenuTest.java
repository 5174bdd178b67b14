package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameHud;
import unnamed.MenuController;
import unnamed.MenuScreen2;
import unnamed.PartyData;
import unnamed.ScreenManager;

/** J37: the game menu over the map (MenuScreen2): opened by the right soft key, digits pick rows, back pops and closes. */
public class InGameMenuTest {
	/** Enters as Wren, the role with a list of the game menu's last row: it is offered after entering (23843, dialog -53). */
	@BeforeClass
	public static void start() throws Exception {
		EnterWorldTest.start();
		GameRun.press(GameRun.RIGHT); // his cell, the third
		GameRun.press(GameRun.RIGHT);
		GameRun.press(GameRun.FIRE);
		waitForList("Daily gift");
		// its row confirmed (23844): the answer (23846) is the dialog's title; closed, the list is back over the game menu
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitForDrawn(ActionController.getInstance(), "Thedailygiftisyours");
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForList("Daily gift");
		assertTrue(HelpTest.drawn(MenuScreen2.getInstance()).indexOf(PartyData.menuItems[0]) != -1);
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForMenu(0);
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForScreens(2);
	}

	/** Waits until the list dialog (-53) shows the row. */
	static void waitForList(final String row) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				// the game thread opens screen 7 before it makes the dialog
				MenuController dialog = MenuController.getInstance();
				try {
					return ScreenManager.getInstance().isOpen(7) && dialog != null && dialog.actionCode == -53
							&& GameRun.drawnText(dialog).indexOf(row) != -1;
				} catch (InterruptedException e) {
					return false;
				}
			}
		}, 15000);
	}

	/** Waits until the game menu (screen 4) shows the list of the given action. */
	static void waitForMenu(final int action) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(4) && MenuScreen2.getInstance() != null
						&& MenuScreen2.getInstance().action == action;
			}
		}, 10000);
	}

	static void waitForScreens(final int... ids) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return java.util.Arrays.equals(ids, ScreenManager.getInstance().layerOrder);
			}
		}, 10000);
	}

	@Test
	public void theSoftKeyOpensTheMenuARowOpensItsListOrPanelAndBackClosesThem() throws Exception {
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForMenu(0);
		assertEquals(PartyData.menuItems.length, MenuScreen2.getInstance().items.length);

		GameRun.press('9');
		waitForMenu(-12);
		assertEquals(PartyData.helpItems[0], MenuScreen2.getInstance().items[0]);
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForMenu(0);

		GameRun.press('*');
		waitForMenu(60);
		GameRun.press('2');
		waitForScreens(2, 3);
		assertEquals(60, ActionController.getInstance().mode);
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForScreens(2);

		GameRun.press(GameRun.SOFT_RIGHT);
		waitForMenu(0);
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForScreens(2);
		assertFalse(ScreenManager.getInstance().isOpen(4));

		// the status/map list (-2): its first row closes the menu and lets the HUD's images go; the HUD stays
		GameHud hud = GameHud.getInstance();
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForMenu(0);
		GameRun.press('6');
		waitForMenu(-2);
		GameRun.press('1');
		waitForScreens(2);
		assertSame(hud, GameHud.getInstance());
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForMenu(0);

		// the last row asks for the list again (23843)
		GameRun.press('#');
		waitForList("Welcome pack");
	}
}
