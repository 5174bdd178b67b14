package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import server.GameServer;

import unnamed.GameCanvas;
import unnamed.GameContext;
import unnamed.MenuController;
import unnamed.MenuScreen;
import unnamed.ScreenManager;

/** J34: leaving the game from the game menu: the system list (-9) back to the role list, the exit dialogs 14 and 15, the logout and the end of the MIDlet. */
public class LogoutTest {
	@BeforeClass
	public static void start() throws Exception {
		GameRun.enterWorld();
	}

	static void waitForDialog(final int action) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ScreenManager.getInstance().isOpen(7) && MenuController.getInstance() != null
						&& MenuController.getInstance().actionCode == action;
			}
		}, 10000);
	}

	/** The last key: the game loop stops on it, so no tick is awaited after the release. */
	static void pressLast(int keyCode) throws Exception {
		GameCanvas canvas = GameCanvas.getInstance();
		Method pressed = teldetec.microedition.lcdui.Canvas.class.getDeclaredMethod("keyPressed", int.class);
		Method released = teldetec.microedition.lcdui.Canvas.class.getDeclaredMethod("keyReleased", int.class);
		pressed.setAccessible(true);
		released.setAccessible(true);
		pressed.invoke(canvas, keyCode);
		Thread.sleep(300);
		released.invoke(canvas, keyCode);
	}

	/** After confirmAction 15: the game loop and the network stop and the emulator took the MIDlet down. */
	static void waitForExit(final Object midlet) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return !ScreenManager.running && org.microemu.MIDletBridge.getCurrentMIDlet() != midlet;
			}
		}, 10000);
	}

	/** The game menu's top row (dialog 116), its right key: the system list (-9). */
	static void openSystemList() throws Exception {
		GameRun.press(GameRun.SOFT_RIGHT);
		InGameMenuTest.waitForMenu(0);
		GameRun.press('0');
		waitForDialog(116);
		GameRun.press(GameRun.SOFT_RIGHT);
		InGameMenuTest.waitForMenu(-9);
	}

	/** Row 0 of the system list leaves the game (1041): the front end alone, on its role list; FIRE enters again (the HUD alone once the map is loaded). */
	static void leaveAndEnterAgain() throws Exception {
		openSystemList();
		GameRun.press('1');
		InGameMenuTest.waitForScreens(1);
		assertEquals(11, MenuScreen.getInstance().currentState);
		GameRun.press(GameRun.FIRE);
		InGameMenuTest.waitForScreens(2);
		Thread.sleep(500);
		InGameMenuTest.waitForScreens(2);
	}

	@Test
	public void theSystemListLeavesToTheRoleListAndLeadsThroughTheExitDialogsToTheEndOfTheMidlet() throws Exception {
		leaveAndEnterAgain();

		openSystemList();
		GameRun.press('2');
		waitForDialog(14);
		assertFalse(ScreenManager.getInstance().isOpen(4));
		GameRun.press(GameRun.FIRE);
		waitForDialog(15);

		Object midlet = game.CMidlet.getInstance();
		assertEquals(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
		pressLast(GameRun.FIRE);
		waitForExit(midlet);
		assertEquals(true, GameContext.getInstance().exiting);
		assertNotSame(midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
		GameRun.waitFor(new GameRun.Condition() { // the stand-in had the logout (1030): no role is left in play
			public boolean holds() {
				return !roleInPlay();
			}
		}, 5000);
	}

	/** Whether a session of the stand-in still has a role (Session.role, cleared by 1041 and 1030). */
	static boolean roleInPlay() {
		try {
			Field f = GameServer.class.getDeclaredField("sessions");
			f.setAccessible(true);
			for (Object s : (List<?>) f.get(GameRun.server)) {
				Field role = s.getClass().getDeclaredField("role");
				role.setAccessible(true);
				if (role.get(s) != null) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
