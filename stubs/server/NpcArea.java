package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.GameServer.Frame;
import server.GameServer.Session;
import server.GameServer.World;

/** Part of the stand-in server (see GameServer): the answers for NPCs, their dialogs and shops, quests (J13, J20). */
class NpcArea implements Handlers.Area {
	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		World w = s.server.world;
		switch (code) {
		case 11521: { // talk to an NPC or answer its dialog: npcId, type, value, ...
			int npcId = in.readInt();
			String[] npc = find(w.records("npc"), 1, npcId);
			if (npc == null || s.role == null) {
				return true;
			}
			byte type = in.readByte();
			if (type == 0 && in.available() == 0) {
				s.send(mainMenu(w, npc, 0));
				return true;
			}
			int value = in.readInt();
			if (type == 10 && in.available() == 0) { // an option of the NPC's menu (sendTradeRequest)
				String[] option = option(w, npc, value);
				if (option != null && option[4].equals("shop")) {
					// the bag tab follows with target id 0: the client expects 0 once it took the first answer
					s.send(shop(w, npc, value), bag(s, npc, 0));
				} else if (option != null && option[4].equals("quests")) {
					quest(s, npc, value);
				} else if (option != null) {
					s.send(talk(w, npc, option));
				}
			} else if (type == 10) { // buy from the shop (sendItemTwoInts): choice, goods slot, price, count
				in.readByte();
				buy(s, npc, in.readByte());
			} else if (type >= 21 && type <= 25) { // sell from the shop's bag tab (sendItemTwoInts): choice, bag slot, price, count
				in.readByte();
				sell(s, npc, value, in.readByte());
			} else if (type == 0) { // the NPC's form sent (sendItemNames): the option id as value, b n, u × n
				String[] form = record(w, "npcform", npc, value);
				StringBuilder text = new StringBuilder(form == null ? "" : form[4]);
				for (int i = in.readByte(); i > 0; i--) {
					text.append(' ').append(in.readUTF());
				}
				s.send(Handlers.text(1925, text.toString()));
			} else if ((type == 11 || type == 14) && in.available() == 1) { // a choice of his text dialog (sendItemSelection)
				String[] dialog = null;
				for (String[] o : w.records("npcoption")) {
					if (o[1].equals(npc[1]) && o[4].equals(type == 11 ? "talk" : "notice")) {
						dialog = record(w, "npcdialog", npc, Integer.parseInt(o[2]));
					}
				}
				int choice = in.readByte();
				if (dialog != null && 6 + 2 * choice < dialog.length) {
					s.send(Handlers.text(1925, dialog[6 + 2 * choice]));
				}
			} else if (type == 3 && option(w, npc, value) != null && option(w, npc, value)[4].equals("notice")) { // his notice closed (right soft key):
				// 6660 drops the client's dialog stack, which keeps the notice under what comes next, so his menu comes again at depth 1
				s.send(new Frame(6660), mainMenu(w, npc, value));
			} else { // accept the quest offered under the option id sent as the type (ActionController.removeItem)
				String[] option = option(w, npc, type);
				String[] quest = find(w.records("quest"), 2, Integer.parseInt(npc[1]));
				if (option != null && option[4].equals("quests") && quest != null && state(w, s.role, quest) == null) {
					synchronized (w) {
						w.records("queststate").add(new String[] { "queststate", String.valueOf(s.role.id), quest[1], "taken" });
					}
					Frame f = new Frame(3857);
					f.writeByte(1);
					f.writeInt(Integer.parseInt(quest[1]));
					f.writeUTF(quest[3]);
					f.writeShort(0); // its kind, which the quest's panel (-127) reads: 1 would be an offer, 2 one to hand in
					f.writeByte(0);
					f.writeByte(0);
					f.writeInt(0);
					s.send(f);
				}
			}
			return true;
		}
		case 3843: { // the quest list's second tab: the quests not yet taken, each with its NPC's name
			List<String[]> open = new ArrayList<String[]>();
			for (String[] quest : w.records("quest")) {
				if (state(w, s.role, quest) == null) {
					open.add(quest);
				}
			}
			Frame f = new Frame(3843);
			f.writeByte(open.size());
			for (String[] quest : open) {
				f.writeInt(Integer.parseInt(quest[1]));
				f.writeUTF(quest[3]);
				f.writeUTF(find(w.records("npc"), 1, Integer.parseInt(quest[2]))[2]);
			}
			s.send(f);
			return true;
		}
		case 14851: { // the quest list's first option: b 1 then b 2, i questId → 3856 (1: its text, task line and reward; 2: no item lists)
			byte part = in.readByte();
			String[] quest = find(w.records("quest"), 1, in.readInt());
			if (quest == null || s.role == null) {
				return true;
			}
			Frame f = new Frame(3856);
			f.writeByte(part);
			f.writeInt(Integer.parseInt(quest[1]));
			if (part == 1) {
				String[] state = state(w, s.role, quest);
				boolean done = state != null && state[3].equals("done");
				f.writeUTF(quest[4]);
				f.writeInt(Integer.parseInt(quest[7]));
				f.writeInt(Integer.parseInt(quest[8]));
				f.writeByte(1); // one task line, its id the quest's (as 3848 updates it)
				f.writeInt(Integer.parseInt(quest[1]));
				f.writeByte(done ? 2 : 1);
				f.writeUTF(String.format(w.texts.get("questTask"), quest[7], quest[6], find(w.records("npc"), 1, Integer.parseInt(quest[2]))[2]));
				f.writeByte(done ? 1 : 0);
			} else {
				f.writeByte(0);
				f.writeByte(0);
				f.writeInt(0);
			}
			s.send(f);
			return true;
		}
		case 3603: // the quest's panel, left key on a task line: b quest id (low 8 bits), i the line's id (the quest's)
		case 7453: { // b 3, i questId (a row of that tab chosen): the hero goes to the quest's NPC, on the tile below him
			in.readByte();
			String[] quest = find(w.records("quest"), 1, in.readInt());
			if (quest != null) {
				String[] npc = find(w.records("npc"), 1, Integer.parseInt(quest[2]));
				MapArea.moveTo(s, Integer.parseInt(npc[3]), Integer.parseInt(npc[4]), Integer.parseInt(npc[5]) + 1);
			}
			return true;
		}
		default:
			return false;
		}
	}

	public void enterMap(Session s) throws IOException {
		for (String[] npc : s.server.world.records("npc")) {
			if (Integer.parseInt(npc[3]) == s.role.mapId) {
				s.send(npc(npc));
			}
		}
	}

	/** 11554: an NPC as PacketHandler.readMonster reads it, after its map's id. */
	static Frame npc(String[] npc) throws IOException {
		Frame f = new Frame(11554);
		f.writeShort(Integer.parseInt(npc[3])); // its map's id, as the map message (10754) sends it
		f.writeInt(Integer.parseInt(npc[1]));
		f.writeUTF(npc[6]);
		f.writeUTF(npc[2]);
		f.writeByte(0);
		f.writeUTF(npc[7]);
		f.writeByte(0);
		f.writeByte(1);
		f.writeByte(Integer.parseInt(npc[4]));
		f.writeByte(Integer.parseInt(npc[5]));
		f.writeByte(0);
		f.writeByte(0);
		f.writeShort(0);
		f.writeShort(0);
		return f;
	}

	/** 11522 kind 1: the NPC's menu, one option per npcoption record (PacketHandler.handleMessage). */
	static Frame mainMenu(World w, String[] npc, int targetId) throws IOException {
		List<String[]> options = new ArrayList<String[]>();
		for (String[] o : w.records("npcoption")) {
			if (o[1].equals(npc[1])) {
				options.add(o);
			}
		}
		Frame f = dialog(npc, targetId, 0, 1);
		f.writeByte(options.size());
		for (String[] o : options) {
			f.writeInt(Integer.parseInt(o[2]));
			f.writeShort(0);
			f.writeUTF(o[3]);
			f.writeByte(0);
		}
		return f;
	}

	/**
	 * The NPC's quest: offered (11522 kind 12) while not taken; once taken, finished when the bag
	 * holds the items it asks for (one item record each), which are taken, and the reward paid
	 * (3848 done, 1027); until then his answer is the quest's description (1925).
	 */
	static void quest(Session s, String[] npc, int targetId) throws IOException {
		World w = s.server.world;
		String[] quest = find(w.records("quest"), 2, Integer.parseInt(npc[1]));
		if (quest == null) {
			return;
		}
		String[] state = state(w, s.role, quest);
		if (state == null) {
			s.send(offer(w, npc, quest, targetId));
			return;
		}
		if (state[3].equals("done")) {
			s.send(Handlers.text(1925, w.texts.get("questDone")));
			return;
		}
		int reward = Integer.parseInt(quest[8]);
		synchronized (w) {
			List<String[]> items = new ArrayList<String[]>();
			for (String[] f : w.records("item")) {
				if (Integer.parseInt(f[1]) == s.role.id && !f[2].equals("worn") && f[4].equals(quest[5])) {
					items.add(f);
				}
			}
			int count = Integer.parseInt(quest[7]);
			if (items.size() < count) {
				s.send(Handlers.text(1925, quest[4]));
				return;
			}
			w.records("item").removeAll(items.subList(0, count));
			state[3] = "done";
			String[] hero = find(w.records("hero"), 1, s.role.id);
			if (hero != null) {
				hero[2] = String.valueOf(Integer.parseInt(hero[2]) + reward);
			}
		}
		Frame done = new Frame(3848);
		done.writeInt(Integer.parseInt(quest[1]));
		done.writeInt(Integer.parseInt(quest[1]));
		done.writeByte(2);
		done.writeUTF(quest[3]);
		done.writeByte(1);
		Frame money = new Frame(1027);
		money.writeByte(2);
		money.writeInt(reward);
		s.send(done, money, Handlers.text(1925, w.texts.get("questDone")));
	}

	/** 11522 kind 12: the quest, the items it asks for (one type-1 entry) and its money reward. */
	static Frame offer(World w, String[] npc, String[] quest, int targetId) throws IOException {
		Frame f = dialog(npc, targetId, 0, 12);
		f.writeByte(1);
		f.writeShort(0);
		f.writeUTF(quest[3]);
		f.writeUTF(quest[4]);
		f.writeInt(Integer.parseInt(quest[7]));
		f.writeInt(Integer.parseInt(quest[8]));
		f.writeByte(0);
		f.writeByte(1);
		f.writeByte(1);
		f.writeUTF(quest[6]);
		f.writeByte(0);
		f.writeShort(0);
		f.writeUTF("");
		f.writeByte(Integer.parseInt(quest[7]));
		f.writeInt(0);
		f.writeShort(1);
		f.writeInt(0);
		f.writeInt(0);
		return f;
	}

	/** The role's queststate record of the quest (taken / done), or null. */
	static String[] state(World w, World.Role role, String[] quest) {
		for (String[] f : w.records("queststate")) {
			if (Integer.parseInt(f[1]) == role.id && f[2].equals(quest[1])) {
				return f;
			}
		}
		return null;
	}

	/** Pays the goods in the given slot of the NPC's shop from the hero's money into his bag (its place). */
	static void buy(Session s, String[] npc, int slot) throws IOException {
		World w = s.server.world;
		List<String[]> goods = goods(w, npc);
		if (slot < 0 || slot >= goods.size()) {
			return;
		}
		String[] g = goods.get(slot);
		int price = Integer.parseInt(g[5]);
		synchronized (w) {
			String[] hero = find(w.records("hero"), 1, s.role.id);
			if (hero == null || Integer.parseInt(hero[2]) < price) {
				s.send(Handlers.text(1925, w.texts.get("noMoney")));
				return;
			}
			hero[2] = String.valueOf(Integer.parseInt(hero[2]) - price);
			int free = 0;
			for (String[] item : w.records("item")) {
				if (Integer.parseInt(item[1]) == s.role.id && item[2].equals(g[8])) {
					free = Math.max(free, Integer.parseInt(item[3]) + 1);
				}
			}
			w.records("item").add(new String[] { "item", String.valueOf(s.role.id), g[8], String.valueOf(free), g[2],
					g[4], g[3], g[6], "1", "1", g[5], g[9], g[10], g[11], g[7] });
		}
		Frame money = new Frame(1027);
		money.writeByte(2);
		money.writeInt(-price);
		s.send(money, Handlers.text(1925, w.texts.get("bought") + g[3]));
	}

	/** Pays the price of the hero's bag item in the given slot and takes it; the bag tab again. */
	static void sell(Session s, String[] npc, int targetId, int slot) throws IOException {
		World w = s.server.world;
		String[] item = null;
		synchronized (w) {
			for (String[] i : w.records("item")) {
				if (Integer.parseInt(i[1]) == s.role.id && i[2].equals("bag") && Integer.parseInt(i[3]) == slot) {
					item = i;
				}
			}
			String[] hero = find(w.records("hero"), 1, s.role.id);
			if (item == null || hero == null) {
				return;
			}
			w.records("item").remove(item);
			hero[2] = String.valueOf(Integer.parseInt(hero[2]) + Integer.parseInt(item[10]));
		}
		Frame money = new Frame(1027);
		money.writeByte(2);
		money.writeInt(Integer.parseInt(item[10]));
		s.send(money, Handlers.text(1925, w.texts.get("sold") + item[6]), bag(s, npc, targetId));
	}

	/** 11522 kind 6, menuType 21: the shop's lower region (its first tab), the hero's bag as a kind-4 item table keyed by slot, and the option to sell. */
	static Frame bag(Session s, String[] npc, int targetId) throws IOException {
		World w = s.server.world;
		List<String[]> items = new ArrayList<String[]>();
		synchronized (w) {
			for (String[] i : w.records("item")) {
				if (Integer.parseInt(i[1]) == s.role.id && i[2].equals("bag")) {
					items.add(i);
				}
			}
		}
		Frame f = dialog(npc, targetId, 21, 6);
		f.writeByte(4);
		f.writeUTF(w.texts.get("bagTab"));
		f.writeByte(1);
		f.writeByte(items.size());
		for (String[] i : items) {
			f.writeByte(Integer.parseInt(i[3]));
			f.writeInt(Integer.parseInt(i[4]));
			f.writeShort(Integer.parseInt(i[5]));
			f.writeUTF(i[6]);
			f.writeByte(Integer.parseInt(i[7]));
			f.writeShort(1);
			f.writeInt(Integer.parseInt(i[10]));
			f.writeShort(1);
			f.writeByte(0);
			f.writeUTF(i[14]);
		}
		f.writeByte(1);
		f.writeUTF(w.texts.get("sell"));
		f.writeByte(0);
		return f;
	}

	static List<String[]> goods(World w, String[] npc) {
		List<String[]> goods = new ArrayList<String[]>();
		for (String[] g : w.records("goods")) {
			if (g[1].equals(npc[1])) {
				goods.add(g);
			}
		}
		return goods;
	}

	/** 11522 kind 6, menuType 10: the NPC's goods as a kind-4 item table, and the option to buy. */
	static Frame shop(World w, String[] npc, int targetId) throws IOException {
		List<String[]> goods = goods(w, npc);
		Frame f = dialog(npc, targetId, 10, 6);
		f.writeByte(4);
		f.writeByte(0);
		f.writeByte(goods.size());
		for (int i = 0; i < goods.size(); i++) {
			String[] g = goods.get(i);
			f.writeByte(i);
			f.writeInt(Integer.parseInt(g[2]));
			f.writeShort(Integer.parseInt(g[4]));
			f.writeUTF(g[3]);
			f.writeByte(Integer.parseInt(g[6]));
			f.writeShort(1);
			f.writeInt(Integer.parseInt(g[5]));
			f.writeShort(1);
			f.writeByte(0);
			f.writeUTF(g[7]);
		}
		f.writeByte(1);
		f.writeUTF(w.texts.get("buy"));
		f.writeByte(0);
		return f;
	}

	static Frame dialog(String[] npc, int targetId, int menuType, int kind) throws IOException {
		Frame f = new Frame(11522);
		f.writeInt(Integer.parseInt(npc[1]));
		f.writeInt(targetId);
		f.writeByte(menuType);
		f.writeByte(kind);
		return f;
	}

	/**
	 * An option of kind talk, notice or form: its npcdialog record as 11522 kind 19 (text, choices
	 * with their replies) or kind 20 (menuType 2: title, text, choices), its npcform record as kind
	 * 21 (title, then each field's longest length and label).
	 */
	static Frame talk(World w, String[] npc, String[] option) throws IOException {
		int id = Integer.parseInt(option[2]);
		if (option[4].equals("form")) {
			String[] form = record(w, "npcform", npc, id);
			Frame f = dialog(npc, id, 0, 21);
			f.writeUTF(form[3]);
			f.writeByte((form.length - 5) / 2);
			for (int i = 5; i + 1 < form.length; i += 2) {
				f.writeByte(Integer.parseInt(form[i + 1]));
				f.writeUTF(form[i]);
			}
			return f;
		}
		String[] d = record(w, "npcdialog", npc, id);
		boolean notice = option[4].equals("notice");
		Frame f = dialog(npc, id, notice ? 2 : 0, notice ? 20 : 19);
		if (notice) {
			f.writeUTF(d[3]);
		}
		f.writeUTF(d[4]);
		f.writeByte((d.length - 5) / 2);
		for (int i = 5; i + 1 < d.length; i += 2) {
			f.writeUTF(d[i]);
			if (!notice) {
				f.writeUTF(d[i + 1]);
				f.writeByte(0);
			}
		}
		return f;
	}

	/** The record of the given kind (npcdialog, npcform) of the NPC's option, or null. */
	static String[] record(World w, String kind, String[] npc, int optionId) {
		for (String[] r : w.records(kind)) {
			if (r[1].equals(npc[1]) && Integer.parseInt(r[2]) == optionId) {
				return r;
			}
		}
		return null;
	}

	/** The npcoption record of the NPC with the given option id, or null. */
	static String[] option(World w, String[] npc, int id) {
		for (String[] o : w.records("npcoption")) {
			if (o[1].equals(npc[1]) && Integer.parseInt(o[2]) == id) {
				return o;
			}
		}
		return null;
	}

	static String[] find(List<String[]> records, int field, int value) {
		for (String[] r : records) {
			if (Integer.parseInt(r[field]) == value) {
				return r;
			}
		}
		return null;
	}
}
