package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.GameServer.Frame;
import server.GameServer.Session;

/** Part of the stand-in server (see GameServer): the answers for settings, help, exit and logout, the in-game menus (J31, J32, J34, J37). */
class SystemArea implements Handlers.Area {
	/** The sessions whose help page (1044) waits for the map's entry to be answered. */
	private static final Set<Session> helpAsked = new HashSet<Session>();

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
		default:
			return false;
		}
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
