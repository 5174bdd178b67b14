package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.GameCanvas;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.Hero;
import unnamed.MenuScreen2;
import unnamed.ScreenManager;

/** J19: the shortcut bar, its setup screen (mode -81), its keys and the cooldown over its skills. */
public class ShortcutBarTest {
	/** From the map: the right button opens the in-game menu, row 9 its sub-menu, row 0 the setup screen. */
	static void openSetup() throws Exception {
		GameHud hud = GameHud.getInstance();
		GameRun.tap(hud.clockTicks, hud.counter);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuScreen2.getInstance() != null && MenuScreen2.getInstance().action == 0;
			}
		}, 10000);
		for (int i = 0; i < 9; i++) {
			GameRun.press(GameRun.DOWN);
		}
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.FIRE);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(3) && ActionController.getInstance().getMode() == -81;
			}
		}, 10000);
	}

	@Test
	public void aSkillSetOnKey2StaysOnTheBarAndTheKeyCastsIt() throws Exception {
		GameRun.enterWorld();
		// the bar of the data file: Fireball on key 5, a Red Potion on key 6; the keys map to rows
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().stepGrid[4][4] == 2 && GameData.getInstance().stepGrid[5][4] == 3;
			}
		}, 10000);
		assertEquals(302, GameData.getInstance().stepGrid[4][0]);
		assertEquals("Red Potion", GameData.getInstance().labelList[5]);
		assertNotNull(GameCanvas.getInstance().slotMapping);
		openSetup();
		// the skill list is the hero's skills from the data file; key 2 takes the first (Slash, 301)
		GameRun.press('2');
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().stepGrid[1][4] == 2;
			}
		}, 10000);
		assertEquals(301, GameData.getInstance().stepGrid[1][0]);
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !ScreenManager.getInstance().isOpen(3);
			}
		}, 10000);
		// on the map key 2 uses what it holds: the hero casts the skill; while the cooldown runs it is
		// drawn over the bar's skills, and no slot of the bar fails to draw
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(trace, true));
		try {
			GameRun.press('2');
			GameRun.waitFor(new GameRun.Condition() {
				public boolean holds() {
					return Hero.instance.skillCooldown > 0;
				}
			}, 10000);
			Thread.sleep(500);
		} finally {
			System.setErr(err);
		}
		assertFalse(trace.toString(), trace.toString().contains("drawInventorySlots"));
		// the cast is over: a step leaves
		GameRun.press(GameRun.RIGHT);
		WalkTest.waitForTile(6, 5);
	}
}
