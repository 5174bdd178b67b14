package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.ActiveSession;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.Hero;
import unnamed.MenuController;
import unnamed.ScreenManager;
import unnamed.WorldMap;

/** J12: the ogre of the data file kills the hero; the revive dialog (6) appears, reviving puts him back in town, then where he fell, and he walks on. */
public class ReviveTest {
	@Test
	public void theKilledHeroRevivesInTownWithFullHitPoints() throws Exception {
		GameRun.enterWorld();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return GameData.getInstance().mapTable != null && GameData.getInstance().mapTable.get(new Integer(7002)) != null;
			}
		}, 10000);
		// the ogre hits back: 500 against the hero's defence 10 is more than his 220
		FightTest.target(7002);
		FightTest.attack();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(7) && MenuController.getInstance().actionCode == 6;
			}
		}, 10000);
		assertEquals(0, Hero.instance.expAmount);
		// a digit key works the bar's commands in the dialog: key 7 is row 7, the chat form (shortcut|7|5)
		GameRun.press('7');
		GameRun.waitForForm();
		ActiveSession chat = ActiveSession.getInstance();
		assertEquals(40, chat.screenType);
		GameRun.confirm(chat, (javax.microedition.lcdui.Command) BagTest.field(chat, "cancelCommand"));
		// the left key revives in town: the map again, the hero on its start tile, hit points full
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.expAmount == 220;
			}
		}, 10000);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				// the dialog and the loading screen are gone, the map takes the keys again
				return !ScreenManager.getInstance().isOpen(7) && !ScreenManager.getInstance().isOpen(6)
						&& GameHud.getInstance().active;
			}
		}, 10000);
		assertEquals(1, WorldMap.getInstance().mapId);
		assertEquals(5, Hero.instance.tileX);
		assertEquals(5, Hero.instance.tileY);
		// killed again, once his last life's attack delay is over; the right key revives him where he
		// fell (1035 → 1040, taken in the dead state 5), and he walks on from there
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.actionTimer <= 0;
			}
		}, 10000);
		FightTest.target(7002);
		FightTest.attack();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(7) && MenuController.getInstance().actionCode == 6;
			}
		}, 10000);
		final int x = Hero.instance.tileX, y = Hero.instance.tileY;
		GameRun.press(GameRun.SOFT_RIGHT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return Hero.instance.expAmount == 220;
			}
		}, 10000);
		assertEquals(x, Hero.instance.tileX);
		assertEquals(y, Hero.instance.tileY);
		GameRun.press(GameRun.LEFT);
		WalkTest.waitForTile(x - 1, y);
	}
}
