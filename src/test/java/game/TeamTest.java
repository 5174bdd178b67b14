package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.ActiveSession;
import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.Hero;
import unnamed.ScreenManager;
import unnamed.SlotEntry;

/** J21: the hero invites a player by name from the team screen; the team list shows both; the leader expels him. */
public class TeamTest {
	static Vector team() {
		return GameData.getInstance().messageQueue;
	}

	static void waitForTeam(final int size) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !GameCanvas.getInstance().dialogOpen && (team() == null ? 0 : team().size()) == size
						&& ActionController.getInstance().itemCount2 == size; // the panel refreshed
			}
		}, 15000);
	}

	static void openTeam() throws Exception {
		GameRun.tap(GameHud.getInstance().clockTicks, GameHud.getInstance().counter); // main menu
		GameRun.press('4'); // social
		GameRun.press('3'); // team screen, mode 35
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == 35 && ScreenManager.getInstance().isOpen(3);
			}
		}, 15000);
	}

	@Test
	public void theHeroInvitesByNameAndExpels() throws Exception {
		GameRun.enterWorld();
		openTeam();
		GameRun.press(GameRun.SOFT_LEFT); // without a team the options hold only the invitation by name
		GameRun.press('1'); // form 20 → 3073
		GameRun.waitForForm();
		ActiveSession form = ActiveSession.getInstance();
		((TextField) form.get(0)).setString("Brand");
		form.commandAction(form.okCommand, form);
		waitForTeam(2); // 3073 → 3075
		assertEquals("Aster", ((SlotEntry) team().elementAt(0)).name);
		assertEquals("Brand", ((SlotEntry) team().elementAt(1)).name);
		assertEquals(3, Hero.instance.autoMode);
		String rows = GameRun.drawnText(ActionController.getInstance());
		assertTrue(rows, rows.indexOf("|Aster|") != -1 && rows.indexOf("|Brand|") != -1);
		GameRun.press(GameRun.SOFT_RIGHT); // on the map the HUD shows the other member
		String hud = GameRun.drawnText(GameHud.getInstance());
		assertTrue(hud, hud.indexOf("Brand|") != -1);
		openTeam();

		GameRun.tap(40, ActionController.getInstance().cursor.top + 8 + GameConfig.fontHeight * 3 / 2); // Brand's row
		assertEquals(1, ActionController.getInstance().getCursorIndex());
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('1'); // the leader's options on a member: expel (23811 type 7) → 3077
		waitForTeam(1);
		assertEquals("Aster", ((SlotEntry) team().elementAt(0)).name);
	}
}
