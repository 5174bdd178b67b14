package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.GameServer.Frame;
import server.GameServer.Session;

/**
 * Part of the stand-in server (see GameServer): the answers for chat, notices and system messages,
 * connection loss, the input forms (J15, J33, J35). It is a plain stand-in, not the real server:
 * a chat line (7681) is passed on to the game sessions on a map, a private line to the named
 * player and back to its sender; a report (15364) is kept and answered with a prompt; on arriving
 * on a map the hero gets the data file's notices.
 */
class ChatArea implements Handlers.Area {
	/** The game sessions whose hero stands on a map: who hears a chat line. */
	private static final List<Session> onMap = new ArrayList<Session>();

	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		switch (code) {
		case 7681: { // chat: channel, {channel 0: receiver}, text
			byte channel = in.readByte();
			String receiver = channel == 0 ? in.readUTF() : "";
			String text = in.readUTF();
			if (s.role == null) {
				return true;
			}
			text = links(s, text);
			Frame line = new Frame(7681);
			line.writeByte(channel);
			line.writeUTF(s.role.name);
			if (channel == 0) {
				line.writeUTF(receiver);
			}
			line.writeUTF(text);
			byte[] body = line.bytes();
			boolean heard = false;
			for (Session other : sessions()) {
				if (channel != 0 || other == s || other.role.name.equals(receiver)) {
					other.send(copy(body));
					heard |= other.role.name.equals(receiver);
				}
			}
			for (String[] player : s.server.world.records("player")) { // the data file's players are on their map
				heard |= player[2].equals(receiver);
			}
			if (channel == 0 && !heard) {
				s.send(notice(0, s.server.world.texts.get("notOnline").replace("%s", receiver), 0));
			}
			return true;
		}
		case 10757: { // a chat line's link chosen in the chat log: i the item's id → 7462, its details (the log's text panel)
			int id = in.readInt();
			for (String[] item : s.server.world.records("item")) {
				if (Integer.parseInt(item[4]) == id) {
					Frame f = new Frame(7462);
					f.writeUTF(item[6]);
					f.writeByte(0);
					f.writeByte(Integer.parseInt(item[7]));
					f.writeUTF(item[14]);
					f.writeInt(Integer.parseInt(item[10]));
					s.send(f);
					return true;
				}
			}
			return true;
		}
		case 15364: { // the report form (-70): type, text; kept, answered with a prompt
			byte type = in.readByte();
			String text = in.readUTF();
			s.server.world.records("report").add(new String[] { "report", s.role == null ? "" : s.role.name,
					String.valueOf(type), text });
			s.send(notice(1, s.server.world.texts.get("reportReceived"), 0));
			return true;
		}
		default:
			return false;
		}
	}

	public void enterMap(Session s) throws IOException {
		synchronized (onMap) {
			if (!onMap.contains(s)) {
				onMap.add(s);
			}
		}
		// notice|code|channel or prompt type|command type|text: 7681 on channel 5/11/12 or 23809
		for (String[] n : s.server.world.records("notice")) {
			if (n[1].equals("7681")) {
				Frame f = new Frame(7681);
				f.writeByte(Integer.parseInt(n[2]));
				f.writeUTF("");
				f.writeUTF(n[4]);
				s.send(f);
			} else {
				s.send(notice(Integer.parseInt(n[2]), n[4], Integer.parseInt(n[3])));
			}
		}
	}

	/**
	 * The chat form's item tags, [z slot] (bag) and [w slot] (worn), put in by the bag it opens,
	 * become links as the chat log lays them out: #S, the item's quality (the colour), F, its id,
	 * [its name].
	 */
	static String links(Session s, String text) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[([zw])(\\d+)\\]").matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String[] item = null;
			for (String[] f : ItemArea.items(s, m.group(1).equals("z") ? "bag" : "worn")) {
				item = f[3].equals(m.group(2)) ? f : item;
			}
			m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(item == null ? m.group()
					: "#S" + item[7] + "F" + item[4] + "[" + item[6] + "]"));
		}
		m.appendTail(out);
		return out.toString();
	}

	/** The sessions on a map that are still open. */
	private static List<Session> sessions() {
		synchronized (onMap) {
			for (int i = onMap.size() - 1; i >= 0; i--) {
				if (onMap.get(i).client.isClosed()) {
					onMap.remove(i);
				}
			}
			return new ArrayList<Session>(onMap);
		}
	}

	/** 23809: b promptType (0 bubble or dialog, 1 dialog), u text, b commandType (1 titled dialog). */
	static Frame notice(int promptType, String text, int commandType) throws IOException {
		Frame f = new Frame(23809);
		f.writeByte(promptType);
		f.writeUTF(text);
		f.writeByte(commandType);
		return f;
	}

	private static Frame copy(final byte[] body) throws IOException {
		return new Frame(0) {
			byte[] bytes() {
				return body;
			}
		};
	}
}
