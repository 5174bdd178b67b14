package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import teldetec.microedition.lcdui.MIDhack;
import unnamed.ActiveSession;
import unnamed.GameCanvas;
import unnamed.StringTable;

/**
 * J35: the input forms a player opens on the map check what was typed before they send it: the
 * chat form (40), the private form (41) and the report form (-70).
 */
public class InputFormTest {
	static final StringTable FORM = new StringTable("FormDesDict.bin");

	@Test
	public void theFormsRefuseWhatTheirRulesRefuse() throws Exception {
		GameRun.enterWorld();
		ActiveSession form = ChatTest.openChat();
		assertEquals(72, ((TextField) form.get(0)).getMaxSize());
		assertEquals(8, ((TextField) form.get(1)).getMaxSize());
		ChatTest.send(form, "", "", 1);
		assertRefused(form, 90);
		ChatTest.send(form, "psst", "", 0);
		assertRefused(form, 33);
		// the link codes (#S) are taken out of the line
		ChatTest.send(form, "a#Sb", "", 1);
		ChatTest.waitForLine("：ab");
		// and so are line breaks, the text after them kept
		ChatTest.send(ChatTest.openChat(), "a\nbc", "", 1);
		ChatTest.waitForLine("：abc");

		ChatTest.send(ChatTest.openChat(), "hi", "Brand", 0);
		ChatTest.waitForLine("hi");
		GameRun.press('0');
		GameRun.press(GameRun.FIRE);
		GameRun.press(GameRun.DOWN);
		GameRun.press(GameRun.FIRE);
		GameRun.waitForForm();
		form = ActiveSession.getInstance();
		assertEquals(41, form.screenType);
		((TextField) form.get(0)).setString("   ");
		GameRun.confirm(form, form.okCommand);
		assertRefused(form, 35);
		cancel(form);
		GameRun.press(GameRun.SOFT_RIGHT);

		// the report form (quick menu row *): its message is required
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('*');
		GameRun.waitForForm();
		form = ActiveSession.getInstance();
		assertEquals(-70, form.screenType);
		assertEquals(75, ((TextField) form.get(1)).getMaxSize());
		((TextField) form.get(1)).setString(" ");
		GameRun.confirm(form, form.okCommand);
		assertRefused(form, 35);
	}

	/** Presses the form's cancel command. */
	static void cancel(ActiveSession form) throws Exception {
		Field cancel = ActiveSession.class.getDeclaredField("cancelCommand");
		cancel.setAccessible(true);
		GameRun.confirm(form, (Command) cancel.get(form));
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return MIDhack.display.getCurrent() == GameCanvas.getInstance();
			}
		}, 5000);
	}

	/** The form is still shown, its ticker telling the reason (the form table's entry). */
	static void assertRefused(ActiveSession form, int reason) {
		assertSame(form, MIDhack.display.getCurrent());
		assertEquals(FORM.get(91) + FORM.get(reason), form.getTicker().getString());
	}
}
