package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.util.Enumeration;

import javax.microedition.lcdui.TextField;

import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import org.junit.BeforeClass;
import org.junit.Test;

import teldetec.microedition.lcdui.MIDhack;
import unnamed.ActiveSession;
import unnamed.GameConfig;
import unnamed.MenuScreen;

/** J2: the login form's own checks, then the stand-in server's answer to 610. */
public class LoginTest {
	@BeforeClass
	public static void start() throws Exception {
		GameRun.start();
		waitForState(1);
		GameRun.press(GameRun.FIRE);
		waitForState(2);
	}

	static void waitForState(final int state) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MenuScreen.getInstance() != null && MenuScreen.getInstance().currentState == state;
			}
		}, 10000);
	}

	/** From the login screen's submit row up to the account row, whose key opens the form. */
	static ActiveSession openForm() throws Exception {
		for (int i = 0; i < 3; i++) {
			GameRun.press(GameRun.UP);
		}
		GameRun.press(GameRun.FIRE);
		GameRun.waitForForm();
		return ActiveSession.getInstance();
	}

	/** A letter typed on the keyboard, handed to the device's input as the emulator's window does. */
	static void type(char letter) {
		for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
			J2SEButton button = (J2SEButton) e.nextElement();
			if (button.getName().equals("3")) {
				((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).buttonPressed(button, letter);
			}
		}
	}

	static void fill(ActiveSession form, String account, String password) {
		((TextField) form.get(0)).setString(account);
		((TextField) form.get(1)).setString(password);
		GameRun.confirm(form, form.okCommand);
	}

	/** Back on the canvas the first key enables it again; the second submits (row 3). */
	static void submit() throws Exception {
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.FIRE);
	}

	/** Logs in as the data file's account from the main menu; ends on the server list. */
	static void logIn() throws Exception {
		GameRun.press(GameRun.FIRE);
		waitForState(4);
		fill(openForm(), "demo", "secret");
		submit();
		waitForState(3);
	}

	@Test
	public void theFormRefusesAnEmptyAccountTheServerAWrongPasswordAndListsServersForTheRightOne()
			throws Exception {
		GameRun.press(GameRun.FIRE);
		waitForState(4);
		ActiveSession form = openForm();
		String account = ((TextField) form.get(0)).getString();
		type('d');
		assertEquals(account + "d", ((TextField) form.get(0)).getString());
		fill(form, "", "secret");
		assertSame(form, MIDhack.display.getCurrent());
		assertNotNull(form.getTicker());

		fill(form, "demo", "wrong");
		submit();
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return "Wrong account or password.".equals(MenuScreen.getInstance().messageText);
			}
		}, 10000);
		assertEquals(4, MenuScreen.getInstance().currentState);
		// the right key steps over the side buttons and stops on the last one, which the screen draws
		for (int i = 0; i < 4; i++) {
			GameRun.press(GameRun.RIGHT);
		}
		assertEquals(6, MenuScreen.getInstance().cursorRow);
		GameRun.drawnImage(MenuScreen.getInstance());
		for (int i = 0; i < 3; i++) {
			GameRun.press(GameRun.LEFT);
		}

		fill(openForm(), "demo", "secret");
		submit();
		waitForState(3);
		assertEquals("Alpha", GameConfig.cachedNames[0]);
	}

	/** The account the stand-in confirms (756) is stored; the login screen reads it back as at a new start. */
	@Test
	public void theConfirmedAccountIsReadFromTheStoreWhenTheLoginScreenOpensAgain() throws Exception {
		if (MenuScreen.getInstance().currentState == 3) {
			GameRun.press(GameRun.SOFT_RIGHT);
			waitForState(2);
		}
		logIn();
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForState(2);
		GameRun.press(GameRun.FIRE);
		waitForState(4);
		assertEquals("demo", MenuScreen.getInstance().nameInput);
		assertEquals("secret", MenuScreen.getInstance().idInput);
		GameRun.press(GameRun.SOFT_RIGHT);
		waitForState(2);
	}
}
