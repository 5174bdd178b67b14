package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.GameServer.Frame;
import server.GameServer.Session;
import server.GameServer.World;

/** Part of the stand-in server (see GameServer): the answers for walking, portals, map change, the world map and teleports, ground items (J8 entities, J9, J10, J30). */
class MapArea implements Handlers.Area {
	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		World w = s.server.world;
		if (s.role == null) {
			return false;
		}
		switch (code) {
		case 1031: { // steps: n, n directions (1 up, 2 down, 3 left, 4 right), last tile x, y
			World.MapData m = w.maps.get(s.role.mapId);
			int n = in.readByte();
			for (int i = 0; i < n; i++) {
				int d = in.readByte();
				int x = s.role.x + (d == 3 ? -1 : d == 4 ? 1 : 0);
				int y = s.role.y + (d == 1 ? -1 : d == 2 ? 1 : 0);
				if (m.walkable(x, y)) {
					s.role.x = x;
					s.role.y = y;
				}
			}
			return true;
		}
		case 10754: { // a portal: its target map, the portal tile x, y; taken only where the steps put the hero
			int toMap = in.readShort();
			int x = in.readShort();
			int y = in.readShort();
			for (String[] p : portals(w, s.role.mapId)) {
				if (Integer.parseInt(p[2]) == x && Integer.parseInt(p[3]) == y && Integer.parseInt(p[4]) == toMap
						&& s.role.x == x && s.role.y == y) {
					moveTo(s, toMap, Integer.parseInt(p[5]), Integer.parseInt(p[6]));
					return true;
				}
			}
			return true;
		}
		case 7435: { // pick up a ground item: its id; it leaves the map (7447) and goes to the bag (6657)
			int id = in.readInt();
			String[] item = null;
			synchronized (w) {
				for (String[] g : w.records("ground")) {
					if (Integer.parseInt(g[1]) == s.role.mapId && Integer.parseInt(g[2]) == id) {
						item = g;
					}
				}
				if (item == null) {
					return true;
				}
				w.records("ground").remove(item);
			}
			Frame gone = new Frame(7447);
			gone.writeInt(id);
			gone.writeByte(Integer.parseInt(item[4]));
			s.send(gone, toBag(s, item));
			return true;
		}
		case 10784: { // the area map: b kind; 0 its points (10775), 1 [s mapId] that map's description (10776), 3 [s mapId] its teleport list (10777), 7 a place of it (10754); 4 the world map, 5 [b point] travel there
			byte kind = in.readByte();
			if (kind == 0) {
				s.send(areaMap(w));
			} else if (kind == 4) {
				s.send(worldMap(w));
			} else if (kind == 5) { // the world point's number (1-based, in record order): the hero goes to its area's map, on its start tile
				int point = in.readByte();
				List<String[]> points = w.records("worldpoint");
				if (point >= 1 && point <= points.size()) {
					World.MapData m = w.maps.get(Integer.valueOf(points.get(point - 1)[4]));
					moveTo(s, m.id, m.startX, m.startY);
				}
			} else if (kind == 1) {
				short mapId = in.readShort();
				for (String[] t : w.records("areainfo")) {
					if (Integer.parseInt(t[1]) == mapId) {
						Frame f = new Frame(10776);
						f.writeShort(mapId);
						f.writeUTF(t[2]);
						s.send(f);
					}
				}
			} else if (kind == 3) {
				s.send(teleports(w, in.readShort()));
			} else if (kind == 7) { // a place of another map's teleport list [s mapId, b value, i id]: the hero goes there
				short mapId = in.readShort();
				in.readByte();
				int id = in.readInt();
				for (String[] t : w.records("teleport")) {
					if (Integer.parseInt(t[1]) == mapId && Integer.parseInt(t[2]) == id && w.maps.containsKey(Integer.valueOf(mapId))) {
						moveTo(s, mapId, Integer.parseInt(t[5]), Integer.parseInt(t[6]));
					}
				}
			}
			return true;
		}
		case 10756: // the new map is loaded: what stands on it
			for (Handlers.Area area : Handlers.AREAS) {
				area.enterMap(s);
			}
			return true;
		default:
			return false;
		}
	}

	/** 7448: the ground items of the hero's map (id, owner 0, shown, x, y). */
	public void enterMap(Session s) throws IOException {
		List<String[]> items = new ArrayList<String[]>();
		synchronized (s.server.world) {
			for (String[] g : s.server.world.records("ground")) {
				if (Integer.parseInt(g[1]) == s.role.mapId) {
					items.add(g);
				}
			}
		}
		Frame f = new Frame(7448);
		f.writeByte(items.size());
		for (String[] g : items) {
			f.writeInt(Integer.parseInt(g[2]));
			f.writeInt(0);
			f.writeByte(1);
			f.writeByte(Integer.parseInt(g[3]));
			f.writeByte(Integer.parseInt(g[4]));
		}
		s.send(f);
	}

	/** 10775 mode 1: the area map (name, variant, size, crop) and each map's point with its label. */
	static Frame areaMap(World w) throws IOException {
		String[] area = w.records("area").get(0);
		List<String[]> points = w.records("areapoint");
		Frame f = new Frame(10775);
		f.writeByte(1);
		f.writeUTF(area[1]);
		f.writeByte(Integer.parseInt(area[2]));
		f.writeShort(Integer.parseInt(area[3]));
		f.writeShort(Integer.parseInt(area[4]));
		f.writeShort(0);
		f.writeShort(0);
		f.writeByte(points.size());
		for (String[] p : points) {
			f.writeShort(Integer.parseInt(p[2]));
			f.writeShort(Integer.parseInt(p[3]));
			f.writeShort(Integer.parseInt(p[1]));
			f.writeUTF(p[4]);
			f.writeShort(0);
			f.writeShort(0);
		}
		return f;
	}

	/** 10784: the world map (its picture's name, crop 0,0, size) and each area's point: number, label, x, y. */
	static Frame worldMap(World w) throws IOException {
		String[] world = w.records("world").get(0);
		List<String[]> points = w.records("worldpoint");
		Frame f = new Frame(10784);
		f.writeByte(4);
		f.writeUTF(world[1]);
		f.writeShort(0);
		f.writeShort(0);
		f.writeShort(Integer.parseInt(world[2]));
		f.writeShort(Integer.parseInt(world[3]));
		f.writeByte(points.size());
		for (int i = 0; i < points.size(); i++) {
			f.writeByte(i + 1);
			f.writeUTF(points.get(i)[3]);
			f.writeShort(Integer.parseInt(points.get(i)[1]));
			f.writeShort(Integer.parseInt(points.get(i)[2]));
		}
		return f;
	}

	/** 10777: the teleport list of a map: id, label, name, 0, x, y of each place. */
	static Frame teleports(World w, short mapId) throws IOException {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] t : w.records("teleport")) {
			if (Integer.parseInt(t[1]) == mapId) {
				list.add(t);
			}
		}
		Frame f = new Frame(10777);
		f.writeShort(mapId);
		f.writeShort(list.size());
		for (String[] t : list) {
			f.writeInt(Integer.parseInt(t[2]));
			f.writeUTF(t[3]);
			f.writeUTF(t[4]);
			f.writeByte(0);
			f.writeShort(Integer.parseInt(t[5]));
			f.writeShort(Integer.parseInt(t[6]));
		}
		return f;
	}

	/** Puts a picked-up item into the first free bag slot (an item record) and sends it: 6657 bag (56), readBasicItem. */
	static Frame toBag(Session s, String[] g) throws IOException {
		World w = s.server.world;
		int slot = 0;
		String[] item = new String[15];
		synchronized (w) {
			boolean taken = true;
			while (taken) {
				taken = false;
				for (String[] r : w.records("item")) {
					if (Integer.parseInt(r[1]) == s.role.id && r[2].equals("bag") && Integer.parseInt(r[3]) == slot) {
						taken = true;
						slot++;
					}
				}
			}
			item[0] = "item";
			item[1] = String.valueOf(s.role.id);
			item[2] = "bag";
			item[3] = String.valueOf(slot);
			System.arraycopy(g, 5, item, 4, 11);
			w.records("item").add(item);
		}
		Frame f = new Frame(6657);
		f.writeByte(56);
		f.writeByte(1);
		ItemArea.basicItem(f, item);
		return f;
	}

	/**
	 * Puts the hero on another map and sends it (10754); the ground items (7447), NPCs (10758 kind 1)
	 * and monsters (10758 kind 3) of the old one go out of sight first.
	 */
	static void moveTo(Session s, int mapId, int x, int y) throws IOException {
		World w = s.server.world;
		List<Frame> gone = new ArrayList<Frame>();
		synchronized (w) {
			for (String[] g : w.records("ground")) {
				if (Integer.parseInt(g[1]) == s.role.mapId) {
					Frame f = new Frame(7447);
					f.writeInt(Integer.parseInt(g[2]));
					f.writeByte(Integer.parseInt(g[4]));
					gone.add(f);
				}
			}
			for (String[] n : w.records("npc")) {
				if (Integer.parseInt(n[3]) == s.role.mapId) {
					gone.add(leaves(1, n[1]));
				}
			}
			for (String[] m : w.records("monster")) {
				if (Integer.parseInt(m[2]) == s.role.mapId) {
					gone.add(leaves(3, m[1]));
				}
			}
		}
		if (!gone.isEmpty()) {
			s.send(gone.toArray(new Frame[gone.size()]));
		}
		s.role.mapId = mapId;
		s.role.x = x;
		s.role.y = y;
		s.send(Handlers.map(w, w.maps.get(mapId), s.role));
	}

	/** 10758: a unit of this kind (1 NPC, 3 monster) leaves the hero's sight; its four figures are not used. */
	static Frame leaves(int kind, String id) throws IOException {
		Frame f = new Frame(10758);
		f.writeByte(kind);
		f.writeInt(Integer.parseInt(id));
		for (int i = 0; i < 4; i++) {
			f.writeInt(0);
		}
		return f;
	}

	/** The portal records on one map. */
	static List<String[]> portals(World w, int mapId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] p : w.records("portal")) {
			if (Integer.parseInt(p[1]) == mapId) {
				list.add(p);
			}
		}
		return list;
	}
}
