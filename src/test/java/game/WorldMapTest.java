package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.Hero;
import unnamed.MenuScreen2;
import unnamed.ScreenManager;
import unnamed.WorldMap;

/**
 * J10: the area map opens from the shortcut bar (command 8 on key 1) with the data file's points,
 * its cursor on the hero's map; each press of a direction key moves the cursor a step, to the next
 * point, and back closes the map. The game menu's row for the teleport list shows the places of the hero's map;
 * choosing one walks him to that NPC. From a map the area map does not show, the list is of the map
 * last under its cursor, and choosing a place takes the hero there. FIRE on a point of the area map opens its options, one of
 * which lists that map's places and another the world view, whose points take the hero to their area's map.
 */
public class WorldMapTest {
	/** Each press of RIGHT moves the area map's cursor 10 px: ten take it from Village (60,80) to Forest (170,80). */
	static void toForest() throws Exception {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameHud.getInstance().effectIndex == 0; // opened on the hero's map, Village
			}
		}, 10000);
		for (int i = 0; i < 10; i++) {
			GameRun.press(GameRun.RIGHT);
		}
		assertEquals(2, GameHud.getInstance().minX);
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
		toForest();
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

		// a place of the hero's own map: he walks to that NPC (Orla, 6,6)
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Math.abs(Hero.instance.tileX - 6) + Math.abs(Hero.instance.tileY - 6) <= 1 && Hero.instance.state == 0;
			}
		}, 15000);
		GameRun.press(GameRun.SOFT_RIGHT); // the list closes
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !ScreenManager.getInstance().isOpen(3);
			}
		}, 5000);

		// the area map's cursor left on Forest (map 2); the hero goes through map 2 to map 3, which the
		// area map does not show: the teleport list is Forest's, and its place takes him to map 2
		GameRun.press('1');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return hud.mode == 1 && hud.actionState == 1;
			}
		}, 10000);
		toForest();
		GameRun.press(GameRun.SOFT_RIGHT);
		WalkTest.tapTile(10, 5);
		waitForMap(2, 2, 3);
		GameRun.press(GameRun.RIGHT); // the portal at 3,3 to map 3
		waitForMap(3, 2, 2);
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.press('6');
		GameRun.press('2');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().mode == -91 && GameData.getInstance().effectList != null
						&& GameData.getInstance().effectList.size() == 1;
			}
		}, 10000);
		assertEquals(new Integer(4101), GameData.getInstance().effectList.elementAt(0));
		GameRun.press(GameRun.FIRE);
		waitForMap(2, 6, 5);

		// on the area map, FIRE on Village's point opens its options (-4); the third lists Village's
		// places, and the first takes the hero there from Forest (10784 kind 7: map 1 at 6,6)
		GameRun.press('1');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return hud.actionState == 1 && WorldMap.getInstance().mapSprite != null && hud.effectIndex == 1;
			}
		}, 10000);
		for (int i = 0; i < 10; i++) {
			GameRun.press(GameRun.LEFT);
		}
		assertEquals(1, hud.minX);
		GameRun.press(GameRun.FIRE);
		GameRun.press('3');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().mode == -91 && GameData.getInstance().effectList != null
						&& GameData.getInstance().effectList.size() == 2;
			}
		}, 10000);
		GameRun.press(GameRun.FIRE);
		waitForMap(1, 6, 6);

		// the fifth option opens the world view (actionState 2) with the data file's areas; FIRE on the
		// second, Hollow, takes the hero to its map (10784 kind 5: map 3 on its start tile 2,2)
		GameRun.press('1');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return hud.actionState == 1 && WorldMap.getInstance().mapSprite != null;
			}
		}, 10000);
		GameRun.press(GameRun.FIRE);
		GameRun.press('5');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return hud.actionState == 2 && WorldMap.getInstance().frameSprite != null && hud.effectIndex == 0;
			}
		}, 10000);
		assertEquals("Vale", WorldMap.getInstance().altTileNames[0]);
		for (int i = 0; i < 10; i++) {
			GameRun.press(GameRun.RIGHT);
		}
		assertEquals(2, hud.minX);
		GameRun.press(GameRun.FIRE);
		assertFalse(ScreenManager.getInstance().isOpen(4)); // no empty game menu while the map comes
		waitForMap(3, 2, 2);
	}

	static void waitForMap(final int mapId, final int x, final int y) throws Exception {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return WorldMap.getInstance().mapId == mapId && Hero.instance.tileX == x && Hero.instance.tileY == y
						&& !ScreenManager.getInstance().isOpen(6);
			}
		}, 20000);
	}
}
