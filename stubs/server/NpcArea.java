package server;

import java.io.DataInputStream;
import java.io.IOException;

import server.GameServer.Session;

/** Part of the stand-in server (see GameServer): the answers for NPCs, their dialogs and shops, quests (J13, J20). */
class NpcArea implements Handlers.Area {
	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		return false;
	}

	public void enterMap(Session s) throws IOException {
	}
}
