package server;

import java.io.DataInputStream;
import java.io.IOException;

import server.GameServer.Session;

/** Part of the stand-in server (see GameServer): the answers for walking, portals, map change, the world map and teleports, ground items (J8 entities, J9, J10, J30). */
class MapArea implements Handlers.Area {
	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		return false;
	}

	public void enterMap(Session s) throws IOException {
	}
}
