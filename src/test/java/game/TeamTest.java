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

/** J21: the hero invites a player by name from the team screen; the team list and the HUD show him; the leader expels him, invites another and moves her to the second sub-group. */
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
	public void theHeroInvitesByNameExpelsAndMovesAMember() throws Exception {
		GameRun.enterWorld();
		openTeam();
		invite("Brand"); // without a team the options hold only the invitation by name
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

		// the leader's own options begin with the invitation by name; Cora moves to the second
		// sub-group (the member's options, 3: dialog 35, its left key → 1048 → 3078)
		GameRun.tap(40, ActionController.getInstance().cursor.top + 8 + GameConfig.fontHeight / 2); // his own row
		invite("Cora");
		GameRun.tap(40, ActionController.getInstance().cursor.top + 8 + GameConfig.fontHeight * 3 / 2);
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('3');
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ((SlotEntry) team().elementAt(1)).side == 2 && GameData.keyBuffer[1] == 1;
			}
		}, 15000);
	}

	/** The options of the selected row, the first (the invitation by name, form 20 → 3073 → 3075). */
	static void invite(String name) throws Exception {
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('1');
		GameRun.waitForForm();
		ActiveSession form = ActiveSession.getInstance();
		((TextField) form.get(0)).setString(name);
		GameRun.confirm(form, form.okCommand);
		waitForTeam(2);
	}
}
