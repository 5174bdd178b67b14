package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.GameServer.Frame;
import server.GameServer.Session;

/** Part of the stand-in server (see GameServer): the answers for settings, help, exit and logout, the in-game menus (J31, J32, J34, J37). */
class SystemArea implements Handlers.Area {
	/** The sessions whose help page (1044) waits for the map's entry to be answered. */
	private static final Set<Session> helpAsked = new HashSet<Session>();
	/** The reward of panel -55 whose dialog each session opened last (3842): its left key sends 15617 [i id], as the skill list's learn dialog does. */
	private static final Map<Session, Integer> rewardAsked = new HashMap<Session, Integer>();

	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		switch (code) {
		case 1044: // the help page of the game menu (-12 row 0): the client shows its loading screen, which the
			// map (again, the hero on his tile) completes; the page follows what stands on the map (enterMap)
			synchronized (helpAsked) {
				helpAsked.add(s);
			}
			s.send(Handlers.map(s.server.world, s.server.world.maps.get(s.role.mapId), s.role));
			return true;
		case 1041: // leave the game (menu -9): the role leaves its map (the next 1056 after 10753 enters again); the answer 1041 is empty
			s.role = null;
			s.settings = null;
			s.send(new Frame(1041));
			return true;
		case 1030: // logout before the client exits: the session ends
			s.role = null;
			s.close();
			return true;
		case 15632: { // tools list -5 row 5, system list -9 row 3: the panel -55, its texts, progress rows and rewards
			String[] panel = s.server.world.records("progresspanel").get(0);
			Frame f = new Frame(15632);
			for (int i = 1; i <= 4; i++) {
				f.writeUTF(panel[i]);
			}
			List<String[]> rows = s.server.world.records("progress");
			f.writeShort(rows.size());
			for (String[] r : rows) { // u name, s done, s of, s bonus
				f.writeUTF(r[1]);
				for (int i = 2; i <= 4; i++) {
					f.writeShort(Integer.parseInt(r[i]));
				}
			}
			f.writeShort(0);
			f.writeShort(0);
			f.writeUTF(panel[5]);
			rows = s.server.world.records("progressreward");
			f.writeShort(rows.size());
			for (String[] r : rows) { // i id, s icon, u label, b status
				f.writeInt(Integer.parseInt(r[1]));
				f.writeShort(Integer.parseInt(r[2]));
				f.writeUTF(r[3]);
				f.writeByte(Integer.parseInt(r[4]));
			}
			s.send(f);
			return true;
		}
		case 3842: { // panel -55, FIRE on a reward: b 2, i id, i 0 → 15618, its detail as the dialog's title (the client offers
			// the left key, 15617, while the reward is not taken)
			in.readByte();
			String[] reward = reward(s.server.world, in.readInt());
			if (reward != null) {
				synchronized (rewardAsked) {
					rewardAsked.put(s, Integer.valueOf(reward[1]));
				}
				s.send(Handlers.text(15618, reward[5]));
			}
			return true;
		}
		case 7458: { // -51's options: b 1, b type, b 0, b slotId, b resultId → 23840, that result's rows (resultId 0: the slot's)
			in.readByte();
			in.readByte();
			in.readByte();
			String slot = String.valueOf(in.readByte());
			String result = String.valueOf(in.readByte());
			s.send(result.equals("0") ? boardRows(s.server.world, "boardrow", slot) : boardRows(s.server.world, "boardresultrow", result));
			return true;
		}
		case 23844: { // dialog -53, a row confirmed: i id → 23846, the text of the hero's menulist record as the dialog's title
			int id = in.readInt();
			for (String[] r : s.server.world.records("menulist")) {
				if (s.role != null && Integer.parseInt(r[1]) == s.role.id && Integer.parseInt(r[2]) == id) {
					s.send(Handlers.text(23846, r[5]));
				}
			}
			return true;
		}
		case 23833: // tools list -5 row 4: b 0 → 23841 the board's tabs (menu -15); b 1, b type, b slotId → 23840 that slot's rows (-51)
			if (in.readByte() == 0) {
				s.send(boardTabs(s.server.world));
			} else {
				in.readByte();
				s.send(boardRows(s.server.world, "boardrow", String.valueOf(in.readByte())));
			}
			return true;
		case 23843: { // the game menu's last row and the entry (after 1029): 23845, the hero's menulist records (dialog -53; none: count 0)
			List<String[]> entries = new ArrayList<String[]>();
			for (String[] r : s.server.world.records("menulist")) {
				if (s.role != null && Integer.parseInt(r[1]) == s.role.id) {
					entries.add(r);
				}
			}
			Frame f = new Frame(23845);
			f.writeInt(entries.size());
			for (String[] r : entries) {
				f.writeInt(Integer.parseInt(r[2]));
				f.writeUTF(r[3]);
				f.writeInt(Integer.parseInt(r[4]));
			}
			s.send(f);
			return true;
		}
		default:
			return false;
		}
	}

	/** 23841: per boardtab record b tabId, u name, b type, b 1, then its boardslot records, each with its boardresult records. */
	static Frame boardTabs(GameServer.World w) throws IOException {
		List<String[]> tabs = w.records("boardtab");
		Frame f = new Frame(23841);
		f.writeByte(tabs.size());
		for (String[] t : tabs) {
			f.writeByte(Integer.parseInt(t[1]));
			f.writeUTF(t[2]);
			f.writeByte(Integer.parseInt(t[3]));
			f.writeByte(1); // the slots follow (the client files them under the tab)
			List<String[]> slots = new ArrayList<String[]>();
			for (String[] r : w.records("boardslot")) {
				if (r[1].equals(t[1])) {
					slots.add(r);
				}
			}
			f.writeByte(slots.size());
			for (String[] slot : slots) { // b slotId, u name, b type, b 1 when results follow
				List<String[]> results = new ArrayList<String[]>();
				for (String[] r : w.records("boardresult")) {
					if (r[1].equals(slot[2])) {
						results.add(r);
					}
				}
				f.writeByte(Integer.parseInt(slot[2]));
				f.writeUTF(slot[3]);
				f.writeByte(Integer.parseInt(slot[4]));
				f.writeByte(results.isEmpty() ? 0 : 1);
				if (!results.isEmpty()) {
					f.writeByte(results.size());
					for (String[] r : results) { // b id, u name, b type
						f.writeByte(Integer.parseInt(r[2]));
						f.writeUTF(r[3]);
						f.writeByte(Integer.parseInt(r[4]));
					}
				}
			}
		}
		return f;
	}

	/** 23840: the boardcolumns titles, then the records (boardrow of a slot, boardresultrow of a result): b level, u name, u text, i total, i id, b online. */
	static Frame boardRows(GameServer.World w, String kind, String id) throws IOException {
		String[] columns = w.records("boardcolumns").get(0);
		Frame f = new Frame(23840);
		f.writeByte(columns.length - 1);
		for (int i = 1; i < columns.length; i++) {
			f.writeUTF(columns[i]);
		}
		List<String[]> rows = new ArrayList<String[]>();
		for (String[] r : w.records(kind)) {
			if (r[1].equals(id)) {
				rows.add(r);
			}
		}
		f.writeByte(rows.size());
		for (String[] r : rows) {
			f.writeByte(Integer.parseInt(r[2]));
			f.writeUTF(r[3]);
			f.writeUTF(r[4]);
			f.writeInt(Integer.parseInt(r[5]));
			f.writeInt(Integer.parseInt(r[6]));
			f.writeByte(Integer.parseInt(r[7]));
		}
		return f;
	}

	/** The progressreward record of that id, or null. */
	static String[] reward(GameServer.World w, int id) {
		for (String[] r : w.records("progressreward")) {
			if (Integer.parseInt(r[1]) == id) {
				return r;
			}
		}
		return null;
	}

	/** 15617 [i id] after the dialog of that reward (3842): it is taken (status 1, in memory) → 15622 [i id, b 1]; else false (a skill: FightArea). */
	static boolean takeReward(Session s, int id) throws IOException {
		synchronized (rewardAsked) {
			Integer asked = rewardAsked.get(s);
			if (asked == null || asked.intValue() != id) {
				return false;
			}
			rewardAsked.remove(s);
		}
		reward(s.server.world, id)[4] = "1";
		Frame f = new Frame(15622);
		f.writeInt(id);
		f.writeByte(1);
		s.send(f);
		return true;
	}

	/** Last of Handlers.AREAS: the help page asked for by 1044 comes after the entry's skill list (3586), which reloads an open panel. */
	public void enterMap(Session s) throws IOException {
		boolean asked;
		synchronized (helpAsked) {
			asked = helpAsked.remove(s);
		}
		if (asked) {
			s.send(Handlers.text(15124, s.server.world.records("help").get(0)[1]));
		}
	}
}
