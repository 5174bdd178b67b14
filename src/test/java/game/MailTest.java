package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.ActionController;
import unnamed.ActiveSession;
import unnamed.DictFaceOne;
import unnamed.GameCanvas;
import unnamed.GameData;
import unnamed.GameHud;
import unnamed.MailEntry;

/** J24: the mail list from the stand-in, also after the guild panel; a mail opens; a mail to the hero comes back into his list; deleting removes it. */
public class MailTest {
	static Vector mails() {
		return GameData.getInstance().regionList;
	}

	static MailEntry mail(int i) {
		return (MailEntry) mails().elementAt(i);
	}

	/** Main menu (the right-hand icon), social menu (key 4), mail (key 5): the list from 23814 → 23817. */
	static void openMail() throws Exception {
		GameRun.tap(GameHud.getInstance().clockTicks, GameHud.getInstance().counter);
		GameRun.press('4');
		GameRun.press('5');
		waitForList(2);
	}

	static void waitForList(final int size) throws InterruptedException {
		GameRun.waitFor(new GameRun.Condition() {
			public boolean holds() {
				return ActionController.getInstance().getMode() == -36 && !GameCanvas.getInstance().dialogOpen
						&& mails() != null && mails().size() == size;
			}
		}, 15000);
	}

	@Test
	public void theHeroReadsWritesToHimselfAndDeletesMail() throws Exception {
		GameRun.enterWorld();
		// first the guild panel (its members are in regionList until the mails come)
		GameRun.tap(GameHud.getInstance().clockTicks, GameHud.getInstance().counter);
		GameRun.press('4');
		GameRun.press('6');
		GuildTest.waitForMembers(2);
		GuildTest.closeInfo();
		GameRun.press(GameRun.SOFT_RIGHT);
		openMail();
		assertEquals("System", mail(0).sender);
		assertEquals("Brand", mail(1).sender);
		assertEquals("Hello", mail(1).subtitle);

		GameRun.press(GameRun.SOFT_LEFT); // options: read, write, reply, delete
		GameRun.press('1');
		Field lines = DictFaceOne.class.getDeclaredField("lines");
		lines.setAccessible(true);
		assertTrue(Arrays.toString((String[]) lines.get(DictFaceOne.getInstance())).contains("Welcome to the village."));
		GameRun.press(GameRun.SOFT_RIGHT);

		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('2');
		GameRun.waitForForm();
		ActiveSession form = ActiveSession.getInstance();
		((TextField) form.get(0)).setString("Aster");
		((TextField) form.get(1)).setString("Note");
		((TextField) form.get(2)).setString("To myself.");
		GameRun.confirm(form, form.okCommand);
		waitForList(3);
		assertEquals("Note", mail(2).subtitle);
		assertEquals("To myself.", mail(2).preview);

		int deleted = mail(ActionController.getInstance().getCursorIndex()).mailId;
		GameRun.press(GameRun.SOFT_LEFT);
		GameRun.press('4'); // delete, then confirm
		GameRun.press(GameRun.SOFT_LEFT);
		waitForList(2);
		for (int i = 0; i < 2; i++) {
			assertTrue(mail(i).mailId != deleted);
		}
	}
}
