package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.MenuController;
import unnamed.Message;

/** J27: the item mall lists the data file's goods by tab in their quality's colours, under its title (also after the hero's own stall was left); a buy takes the price from the mall money; too little money is refused. */
public class MallTest {
	@Test
	public void theMallListsGoodsByTabAndSellsForMallMoney() throws Exception {
		GameRun.enterWorld();
		StallTest.openAndLeaveOwnStall(); // the mall opens after it as well
		GameRun.press(GameRun.SOFT_RIGHT); // main menu
		GameRun.press('5'); // its mall options (-16)
		GameRun.press('1'); // the mall: request 15109
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameHud.getInstance().isActiveMenu(-11) && GameData.getInstance().mainRegion != null
						&& GameData.getInstance().mainRegion.getCount() == 2;
			}
		}, 15000);
		assertArrayEquals(new String[] { "Potions", "Gear" }, GameData.menuTitles);
		assertEquals(120, GameConfig.currentScreen);
		// the mall's title is the banner between the boxes; the Blue Potion's cell has quality 1's colour
		assertTrue(GameRun.drawnText(ActionController.getInstance()).indexOf("Item Mall") != -1);
		int[] pixel = new int[1];
		unnamed.Region grid = GameData.getInstance().mainRegion;
		GameRun.drawnImage(ActionController.getInstance()).getRGB(pixel, 0, 1, grid.left + 24 + 1, grid.top + 1, 1, 1);
		assertEquals(0xFF000000 | GameConfig.qualityColors[1], pixel[0]);
		GameRun.press(GameRun.RIGHT); // tab "Gear": one item
		waitForCount(1);
		GameRun.press(GameRun.LEFT);
		waitForCount(2);

		GameRun.press(GameRun.DOWN); // into the goods: Red Potion, price 10
		GameRun.press(GameRun.DOWN); // Blue Potion, and up again: the details follow
		GameRun.press(GameRun.UP);
		assertEquals("Red Potion", ActionController.getInstance().currentHint);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuController.getInstance() != null && MenuController.getInstance().actionCode == 109;
			}
		}, 10000);
		assertTrue(promptText().indexOf("MenuUIDict#22610MenuUIDict#230") != -1); // the price
		GameRun.press(GameRun.SOFT_LEFT); // confirm: 15109 [2, id, 1]
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameConfig.currentScreen == 110;
			}
		}, 10000);

		GameRun.press(GameRun.UP); // back to the tabs, "Gear", the Iron Helm for 200
		GameRun.press(GameRun.RIGHT);
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				java.util.Vector messages = GameCanvas.getInstance().messages;
				return messages != null && !messages.isEmpty() && "MenuUIDict#201".equals(((Message) messages.elementAt(0)).text);
			}
		}, 10000);
		assertEquals(-11, ActionController.getInstance().getMode());
		assertEquals(110, GameConfig.currentScreen);

		GameRun.press(GameRun.SOFT_RIGHT); // out of the mall; it opens again
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.press('5');
		GameRun.press('1');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameHud.getInstance().isActiveMenu(-11) && GameData.getInstance().mainRegion != null;
			}
		}, 10000);
	}

	/** The text of the open dialog's box, its lines joined. */
	static String promptText() throws Exception {
		java.lang.reflect.Field f = unnamed.MessageBox.class.getDeclaredField("lines");
		f.setAccessible(true);
		StringBuffer text = new StringBuffer();
		for (String line : (String[]) f.get(MenuController.getInstance().listPanel)) {
			text.append(line);
		}
		return text.toString();
	}

	private static void waitForCount(final int n) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().mainRegion.getCount() == n;
			}
		}, 10000);
	}
}
