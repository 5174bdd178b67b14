package server;

import java.io.DataInputStream;
import java.io.IOException;

import server.GameServer.Session;

/** Part of the stand-in server (see GameServer): the answers for chat, notices and system messages, connection loss, the input forms (J15, J33, J35). */
class ChatArea implements Handlers.Area {
	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		return false;
	}

	public void enterMap(Session s) throws IOException {
	}
}
