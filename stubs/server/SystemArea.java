package server;

import java.io.DataInputStream;
import java.io.IOException;

import server.GameServer.Frame;
import server.GameServer.Session;

/** Part of the stand-in server (see GameServer): the answers for settings, help, exit and logout, the in-game menus (J31, J32, J34, J37). */
class SystemArea implements Handlers.Area {
	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		switch (code) {
		case 1044: { // the help page of the game menu (-12 row 0): the client shows its loading screen, which the
			// map (again, the hero on his tile) completes, then the data file's help record
			Frame f = new Frame(15124);
			f.writeUTF(s.server.world.records("help").get(0)[1]);
			s.send(Handlers.map(s.server.world, s.server.world.maps.get(s.role.mapId), s.role), f);
			return true;
		}
		case 1041: // leave the game (menu -9): the role leaves its map (the next 1056 after 10753 enters again); the answer 1041 is empty
			s.role = null;
			s.settings = null;
			s.send(new Frame(1041));
			return true;
		case 1030: // logout before the client exits: the session ends
			s.role = null;
			s.close();
			return true;
		default:
			return false;
		}
	}

	public void enterMap(Session s) throws IOException {
	}
}
