package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.Hero;

/** J17: the status screen (mode -7) shows the hero's figures as the stand-in sent them (1025); the tools list's panel (-55) and board (-15, -51) show the data file's. */
public class StatusTest {
	@Test
	public void statusShowsTheServersFigures() throws Exception {
		GameRun.enterWorld();
		// the figures (1025) are in before the screen opens: a later 1025 reloads the open screen
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.maxHp == 345;
			}
		}, 10000);
		// quick menu (soft left), fifth row: the status screen
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('5');
		final Field lines = ActionController.class.getDeclaredField("wrappedLines");
		lines.setAccessible(true);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				try {
					return ActionController.getInstance().getMode() == -7 && lines.get(ActionController.getInstance()) != null;
				} catch (IllegalAccessException e) {
					return false;
				}
			}
		}, 10000);
		// the hp pair of the data file's hero record (hero|1001|...|345)
		String shown = Arrays.toString((String[]) lines.get(ActionController.getInstance()));
		assertTrue(shown, shown.indexOf("345/345") != -1);
		// the panel draws the figures line by line
		Object panel = BagTest.field(ActionController.getInstance(), "canvasPanel");
		assertTrue(((String[]) BagTest.field(panel, "lines")).length > 1);
		GameRun.drawnImage(ActionController.getInstance());

		// closed, the game menu opens its tools list (which reloads the item last selected)
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.press(GameRun.SOFT_RIGHT);
		InGameMenuTest.waitForMenu(0);
		GameRun.press('1');
		InGameMenuTest.waitForMenu(-5);
		assertTrue(unnamed.MenuScreen2.getInstance().items != null);

		// its row 5 (15632): the panel -55 with the data file's rows and rewards
		GameRun.press('5');
		NpcTest.waitForMode(-55);
		String deeds = HelpTest.drawn(ActionController.getInstance());
		assertTrue(deeds, deeds.indexOf("Wolves driven off") != -1 && deeds.indexOf("3/10") != -1);
		// FIRE on its first reward (3842): a dialog titled with its detail (15618), whose left key takes it (15617 → 15622)
		GameRun.press(GameRun.FIRE);
		GameRun.waitForDrawn(ActionController.getInstance(), "ARedPotionforthewolves");
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ((unnamed.Quest) unnamed.GameData.getInstance().equipList.elementAt(0)).flag == 1;
			}
		}, 10000);
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.press(GameRun.SOFT_RIGHT);
		InGameMenuTest.waitForMenu(0);
		GameRun.press('1');
		InGameMenuTest.waitForMenu(-5);
		// row 4 (23833): the board's tabs (menu -15); a tab, its rows (-51)
		GameRun.press('4');
		InGameMenuTest.waitForMenu(-15);
		assertEquals("Heroes", unnamed.MenuScreen2.getInstance().items[0]);
		GameRun.press('1');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == -51 && unnamed.GameData.getInstance().logList != null;
			}
		}, 10000);
		String board = HelpTest.drawn(ActionController.getInstance());
		assertTrue(board, board.indexOf("Cora") != -1 && board.indexOf("850") != -1);
		// its options (7458): the first choice sends the first result; then the entry with results offers them, the second one's rows
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.FIRE);
		GameRun.waitForDrawn(ActionController.getInstance(), "90");
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.FIRE);
		GameRun.waitForDrawn(unnamed.MenuPanel.getInstance(), "2.Alltime");
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		GameRun.waitForDrawn(ActionController.getInstance(), "4200");
	}
}
