package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import server.GameServer.Frame;
import server.GameServer.Session;
import server.GameServer.World;

/**
 * The stand-in server's answers, by request code (README, "Stand-in game server"). A request
 * whose answer is not known here gets none.
 */
class Handlers {
	static void handle(Session s, short code, DataInputStream in) throws IOException {
		World w = s.server.world;
		switch (code) {
		case 610: { // login: account, password, version, mode, type, phone
			String account = in.readUTF();
			String password = in.readUTF();
			String[] known = w.accounts.get(account);
			if (known == null || !known[2].equals(password)) {
				s.send(text(736, w.texts.get("badPassword")));
				return;
			}
			s.account = account;
			Frame f = new Frame(735);
			f.writeInt(0);
			f.writeUTF("");
			f.writeByte(w.servers.size());
			for (int i = 0; i < w.servers.size(); i++) {
				String[] server = w.servers.get(i);
				f.writeByte(i + 1);
				f.writeShort(Integer.parseInt(server[1]));
				f.writeUTF(server[2]);
				f.writeByte(Integer.parseInt(server[3]));
				f.writeByte(Integer.parseInt(server[4]));
			}
			Frame confirmed = new Frame(756); // the confirmed account, which the client stores
			confirmed.writeUTF(account);
			confirmed.writeUTF(password);
			s.send(f, confirmed);
			return;
		}
		case 618: { // register: phone, account, password, version, mode, frames, platform
			String phone = in.readUTF();
			String account = in.readUTF();
			String password = in.readUTF();
			synchronized (w) {
				if (w.accounts.containsKey(account)) {
					s.send(text(736, w.texts.get("accountTaken")));
					return;
				}
				w.accounts.put(account, new String[] { "account", account, password, phone });
			}
			Frame f = new Frame(783);
			f.writeUTF(account);
			f.writeUTF(password);
			f.writeUTF(account);
			s.send(f);
			return;
		}
		case 665: { // security data: account, password, phone, question, answer
			String account = in.readUTF();
			String[] known = w.accounts.get(account);
			if (known == null || !known[2].equals(in.readUTF())) {
				s.send(text(736, w.texts.get("badPassword")));
				return;
			}
			synchronized (w) {
				w.security.put(account, new String[] { in.readUTF(), String.valueOf(in.readByte()), in.readUTF() });
			}
			s.send(text(736, w.texts.get("securitySaved")));
			return;
		}
		case 611: { // no role chosen yet: a server's id (also back from the role list), else a role id
			int id = in.readInt();
			String[] chosen = findServer(w, id);
			if (s.role == null && s.account != null && chosen != null) {
				if (chosen[3].equals("0")) { // offline
					s.send(text(736, w.texts.get("serverOffline")));
					return;
				}
				synchronized (s.server.pendingAccounts) {
					s.server.pendingAccounts.put(s.client.getInetAddress(), s.account);
				}
				Frame f = new Frame(751);
				f.writeInt(1);
				f.writeUTF("127.0.0.1:" + s.server.getPort());
				f.writeUTF("");
				f.writeUTF("127.0.0.1:" + s.server.getPort());
				s.send(f);
				return;
			}
			World.Role role = w.role(id);
			if (role != null && role.account.equals(s.account)) {
				s.role = role;
				World.MapData map = w.maps.get(role.mapId);
				role.x = map.startX;
				role.y = map.startY;
				s.send(new Frame(10753));
			}
			return;
		}
		case 10753: // first request on the game connection: the role list
			s.send(roleList(w, s.account));
			return;
		case 615: { // delete a role of the account: s roleId, b 2
			World.Role role = w.role(in.readShort());
			if (role != null && role.account.equals(s.account)) {
				synchronized (w) {
					w.roles.remove(role);
				}
				Frame f = new Frame(752);
				f.writeInt(role.id);
				s.send(f);
			}
			return;
		}
		case 660: // after the role list: the appearance tables
			s.send(tables());
			return;
		case 619: { // create a role: slot, name, sex+1, profession+1, camp+1, 3
			byte slot = in.readByte();
			String name = in.readUTF();
			World.Role role = new World.Role();
			role.sex = in.readByte();
			role.profession = in.readByte();
			role.camp = in.readByte();
			synchronized (w) {
				for (World.Role other : w.roles) {
					if (other.name.equals(name)) {
						s.send(text(736, w.texts.get("nameTaken")));
						return;
					}
				}
				role.account = s.account;
				role.slot = slot;
				role.id = w.nextRoleId++;
				role.name = name;
				role.level = 1;
				role.mapId = w.maps.keySet().iterator().next();
				w.roles.add(role);
			}
			Frame f = new Frame(753);
			f.writeByte(slot);
			unit(f, role);
			s.send(f);
			return;
		}
		case 1056: // the client's four settings flags, after 10753 (the map follows) and from the settings page
			if (s.role != null) {
				boolean entering = s.settings == null;
				s.settings = new byte[4];
				in.readFully(s.settings);
				if (entering) {
					s.send(map(w, w.maps.get(s.role.mapId), s.role));
				}
			}
			return;
		case 1029: // the first map is loaded: the shortcut bar (its commands from the data file), then the hero and the socket tables
			if (s.role != null) {
				int[] commands = new int[26];
				for (String[] r : w.records("shortcut")) {
					commands[Integer.parseInt(r[1])] = Integer.parseInt(r[2]);
				}
				Frame slots = new Frame(1042);
				for (int i = 0; i < 26; i++) {
					slots.writeByte(commands[i] == 0 ? 0 : 1);
					if (commands[i] != 0) {
						slots.writeInt(commands[i]);
					}
				}
				s.send(slots, hero(w, s.role), ItemArea.socketTables(w));
				for (Area area : AREAS) {
					area.enterMap(s);
				}
			}
			return;
		default:
			for (Area area : AREAS) {
				if (area.handle(s, code, in)) {
					return;
				}
			}
			return;
		}
	}

	/** The answers of one group of jobs: handle returns false for a code it does not know. */
	interface Area {
		boolean handle(Session s, short code, DataInputStream in) throws IOException;

		/** After the hero arrives on a map: what of this area stands on it. */
		void enterMap(Session s) throws IOException;
	}

	static final Area[] AREAS = { new MapArea(), new FightArea(), new NpcArea(), new ItemArea(),
			new ChatArea(), new SocialArea(), new ShopArea(), new SystemArea() };

	static String[] findServer(World w, int id) {
		for (String[] server : w.servers) {
			if (Integer.parseInt(server[1]) == id) {
				return server;
			}
		}
		return null;
	}

	static Frame text(int code, String message) throws IOException {
		Frame f = new Frame(code);
		f.writeUTF(message);
		return f;
	}

	static Frame roleList(World w, String account) throws IOException {
		List<World.Role> roles = w.rolesOf(account);
		Frame f = new Frame(750);
		f.writeShort(0);
		f.writeByte(roles.size());
		for (World.Role role : roles) {
			f.writeByte(role.slot);
		}
		for (World.Role role : roles) {
			unit(f, role);
		}
		return f;
	}

	/** A role as the role list reads it: the record, then Unit.readFrom's equipment names. */
	static void unit(Frame f, World.Role role) throws IOException {
		f.writeInt(role.id);
		f.writeUTF(role.name);
		f.writeByte(role.profession);
		f.writeByte(role.sex);
		f.writeByte(role.camp);
		f.writeShort(role.level);
		f.writeUTF("0");
		f.writeUTF("0");
		f.writeShort(0);
		f.writeUTF("0");
		f.writeUTF("0");
		f.writeShort(0);
	}

	/** 738: appearance table 30 (4 cells of 3 parts), then table 31 (4 zones of 3 parts). */
	static Frame tables() throws IOException {
		Frame f = new Frame(738);
		f.writeByte(0);
		for (int i = 0; i < 4; i++) {
			f.writeByte(i % 2 + 1);
			f.writeByte(i / 2 + 1);
			for (int j = 0; j < 3; j++) {
				f.writeShort(0);
				f.writeShort(0);
			}
		}
		int[] table31Ids = { 3, 8, 2 };
		f.writeByte(4);
		for (int tag = 1; tag <= 4; tag++) {
			f.writeByte(tag);
			for (int j = 0; j < table31Ids.length; j++) {
				f.writeShort(0);
				f.writeShort(0);
				if (table31Ids[j] == 2 || table31Ids[j] == 3) {
					f.writeByte(0);
				}
			}
		}
		return f;
	}

	/** 1029: the hero as PacketHandler.readPlayer reads it. */
	static Frame hero(World w, World.Role role) throws IOException {
		int hp = 100 + role.level * 10;
		int mp = 50 + role.level * 5;
		Frame f = new Frame(1029);
		f.writeInt(role.id);
		f.writeUTF(role.name);
		f.writeShort(0);
		f.writeInt(0);
		f.writeByte(role.profession);
		f.writeByte(role.camp);
		f.writeUTF(SocialArea.guildName(w, role.id)); // the guild (SocialArea)
		f.writeUTF("");
		f.writeByte(0);
		f.writeByte(role.level);
		f.writeInt(hp);
		f.writeInt(hp);
		f.writeByte(0);
		f.writeInt(mp);
		f.writeInt(mp);
		f.writeInt(10 * role.level); // experience: the HUD divides by it
		f.writeInt(100 * role.level);
		f.writeInt(hp); // Hero.instance.maxHp
		f.writeInt(mp); // Hero.instance.hp, the mana
		f.writeShort(0);
		f.writeByte(0);
		f.writeShort(0);
		f.writeShort(0);
		f.writeByte(0);
		f.writeShort(0);
		f.writeShort(0);
		f.writeShort(0);
		f.writeShort(0);
		f.writeByte(0);
		f.writeByte(0);
		f.writeByte(1);
		f.writeByte(0);
		f.writeUTF("");
		f.writeShort(0);
		return f;
	}

	/** 10754: the map, its portals, its blocked tiles in the cleared list, the hero's tile as the stage. */
	static Frame map(World w, World.MapData m, World.Role role) throws IOException {
		Frame f = new Frame(10754);
		f.writeShort(m.id); // the map's id (WorldMap.layerCount): the area map's and teleport list's map ids
		f.writeByte(0);
		f.writeShort(0);
		f.writeShort(1); // the tile atlas "tile/1": the client's first map needs one
		f.writeByte(0);
		f.writeByte(0);
		f.writeUTF(m.name);
		f.writeByte(m.width);
		f.writeByte(m.height);
		f.writeByte(0);
		f.writeByte(0);
		f.writeByte(role.x);
		f.writeByte(role.y);
		f.writeShort(m.width * m.height);
		for (int i = 0; i < m.width * m.height; i++) {
			f.writeByte(0);
			f.writeByte(0);
		}
		f.writeByte(0);
		List<String[]> portals = MapArea.portals(w, m.id);
		f.writeByte(portals.size()); // portals: x, y, target map, 0
		for (String[] p : portals) {
			f.writeByte(Integer.parseInt(p[2]));
			f.writeByte(Integer.parseInt(p[3]));
			f.writeByte(Integer.parseInt(p[4]));
			f.writeByte(0);
		}
		f.writeByte(0);
		f.writeByte(0);
		int blocked = 0;
		for (int y = 0; y < m.height; y++) {
			for (int x = 0; x < m.width; x++) {
				blocked += m.walkable(x, y) ? 0 : 1;
			}
		}
		f.writeShort(blocked);
		for (int y = 0; y < m.height; y++) {
			for (int x = 0; x < m.width; x++) {
				if (!m.walkable(x, y)) {
					f.writeByte(y);
					f.writeByte(x);
				}
			}
		}
		f.writeShort(m.id);
		f.writeUTF(m.name);
		f.writeByte(0);
		f.writeByte(0);
		return f;
	}
}
