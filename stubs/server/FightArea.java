package server;

import java.io.DataInputStream;
import java.io.IOException;

import server.GameServer.Session;

/** Part of the stand-in server (see GameServer): the answers for monsters, fighting, death and revive, skills, the shortcut bar (J11, J12, J18, J19). */
class FightArea implements Handlers.Area {
	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		return false;
	}

	public void enterMap(Session s) throws IOException {
	}
}
