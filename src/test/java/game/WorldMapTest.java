package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.MenuScreen2;
import unnamed.WorldMap;

/**
 * J10: the area map opens from the shortcut bar (command 8 on key 1) with the data file's points,
 * its cursor on the hero's map; the direction keys move the cursor to the next point and back
 * closes the map. The game menu's row for the teleport list shows the places of the hero's map.
 */
public class WorldMapTest {
	static void key(String name, int keyCode) throws Exception {
		java.lang.reflect.Method m = teldetec.microedition.lcdui.Canvas.class.getDeclaredMethod(name, int.class);
		m.setAccessible(true);
		m.invoke(unnamed.GameCanvas.getInstance(), keyCode);
	}

	@Test
	public void theAreaMapShowsWhereTheHeroIs() throws Exception {
		GameRun.enterWorld();
		GameRun.press('1');
		final GameHud hud = GameHud.getInstance();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return hud.mode == 1 && hud.actionState == 1 && hud.minX != 0;
			}
		}, 10000);
		assertEquals("Village", WorldMap.getInstance().tileNames[hud.effectIndex]);
		assertEquals(WorldMap.getInstance().mapId, hud.minX);
		key("keyPressed", GameRun.RIGHT); // held: the cursor runs right till it snaps to the next point
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return hud.minX == 2;
			}
		}, 5000);
		key("keyReleased", GameRun.RIGHT);
		assertEquals("Forest", WorldMap.getInstance().tileNames[hud.effectIndex]);
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return hud.mode == 0 && hud.actionState == 0;
			}
		}, 5000);

		// the game menu (right soft key), row 6 (-2), row 2: the teleport list of the hero's map
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuScreen2.getInstance() != null && MenuScreen2.getInstance().action == 0;
			}
		}, 5000);
		GameRun.press('6');
		GameRun.press('2');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().mode == -91 && GameData.getInstance().effectList != null
						&& GameData.getInstance().effectList.size() == 2;
			}
		}, 10000);
		assertEquals(new Integer(4001), GameData.getInstance().effectList.elementAt(0));
		assertTrue(((String) GameData.getInstance().spriteList.elementAt(1)).startsWith("Bram"));
	}
}
