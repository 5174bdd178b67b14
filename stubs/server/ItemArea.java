package server;

import java.io.DataInputStream;
import java.io.IOException;

import server.GameServer.Session;

/** Part of the stand-in server (see GameServer): the answers for other players, bag and equipment, status, trade, stall (J14, J16, J17, J25, J26). */
class ItemArea implements Handlers.Area {
	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		return false;
	}

	public void enterMap(Session s) throws IOException {
	}
}
