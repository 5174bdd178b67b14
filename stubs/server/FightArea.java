package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.GameServer.Frame;
import server.GameServer.Session;
import server.GameServer.World;

/** Part of the stand-in server (see GameServer): the answers for monsters, fighting, death and revive, skills, the shortcut bar (J11, J12, J18, J19). */
class FightArea implements Handlers.Area {
	/** The shortcut bars the clients set (1043), by role id: 26 rows of {kind, id}. */
	final Map<Integer, int[][]> bars = new HashMap<Integer, int[][]>();
	/** The monsters' hit points as the fights leave them, by monster id (from the data file at first). */
	final Map<Integer, Integer> monsterHp = new HashMap<Integer, Integer>();
	/** The heroes' hit points as the fights leave them, by role id (full at first). */
	final Map<Integer, Integer> heroHp = new HashMap<Integer, Integer>();
	/** The experience the roles won here, by role id. */
	final Map<Integer, Integer> experiences = new HashMap<Integer, Integer>();
	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		if (s.role == null) {
			return false;
		}
		switch (code) {
		case 1043: { // a shortcut slot set: kind (1 command, 2 skill, 3 item), id, slot
			byte kind = in.readByte();
			int id = in.readInt();
			byte slot = in.readByte();
			if (slot >= 0 && slot < 26) {
				synchronized (bars) {
					int[][] bar = bar(s.role.id);
					for (int i = 0; i < 26; i++) { // the client moves an entry: its old slot empties
						if (bar[i] != null && bar[i][0] == kind && bar[i][1] == id) {
							bar[i] = null;
						}
					}
					bar[slot] = new int[] { kind, id };
				}
			}
			return true;
		}
		case 1027: { // revive in town (the dead hero's left key): full hit points, the map again from its start
			revive(s);
			World.MapData map = s.server.world.maps.get(s.role.mapId);
			s.role.x = map.startX;
			s.role.y = map.startY;
			Frame hp = new Frame(7186); // his hit points full again, no floating number (mode 0)
			hp.writeByte(2);
			hp.writeInt(s.role.id);
			hp.writeInt(maxHp(s.role));
			hp.writeInt(maxHp(s.role));
			hp.writeByte(0);
			hp.writeByte(0);
			s.send(Handlers.map(s.server.world, map, s.role), hp);
			return true;
		}
		case 1035: { // revive where he fell (the right key): 1040 with full hit points on his tile
			revive(s);
			Frame f = new Frame(1040);
			f.writeInt(s.role.id);
			f.writeInt(maxHp(s.role));
			f.writeInt(maxHp(s.role));
			f.writeInt(maxHp(s.role));
			f.writeInt(50 + s.role.level * 5);
			f.writeByte(s.role.x);
			f.writeByte(s.role.y);
			s.send(f);
			return true;
		}
		case 1034: { // a quick item used: its id, the phase, the target; the bar's item heals the hero
			int id = in.readInt();
			for (String[] r : records(s, "bar")) {
				if (Integer.parseInt(r[3]) == 3 && Integer.parseInt(r[4]) == id) {
					int hp = Math.min(maxHp(s.role), heroHp(s) + Integer.parseInt(r[7]));
					s.send(heroHit(s, hp, hp - heroHp(s)));
				}
			}
			return true;
		}
		case 7169: { // attack: the target's role type (3 = monster) and id
			byte type = in.readByte();
			String[] monster = monster(s, in.readInt());
			if (type == 3 && monster != null) {
				hit(s, monster, attack(s));
			}
			return true;
		}
		case 3585: { // cast a skill: skill id, cast type, target, direction
			String[] skill = skill(s, in.readInt());
			in.readByte();
			String[] monster = monster(s, in.readInt());
			if (skill != null && monster != null) {
				hit(s, monster, attack(s) + Integer.parseInt(skill[10]));
			}
			return true;
		}
		case 15617: { // learn or upgrade a skill: skill id; its level rises by one, the list again (panel -55's reward after its dialog: SystemArea; the trade table's tab 1: ItemArea)
			int id = in.readInt();
			if (SystemArea.takeReward(s, id) || ItemArea.tradeTab(s, id, 1)) {
				return true;
			}
			String[] skill = skill(s, id);
			if (skill != null) {
				skill[5] = String.valueOf(Integer.parseInt(skill[5]) + 1);
				s.send(skills(s));
			}
			return true;
		}
		default:
			return false;
		}
	}

	public void enterMap(Session s) throws IOException {
		s.send(skills(s));
		synchronized (bars) {
			if (bars.containsKey(s.role.id) || !records(s, "bar").isEmpty()) {
				s.send(slots(s));
			}
		}
		for (String[] monster : s.server.world.records("monster")) {
			if (Integer.parseInt(monster[2]) == s.role.mapId && hp(monster) > 0) {
				s.send(monster(monster));
			}
		}
	}

	void revive(Session s) {
		synchronized (heroHp) {
			heroHp.remove(s.role.id);
		}
	}

	/** The hero's attack figure from the data file (attack|roleId|value), 0 without one. */
	int attack(Session s) {
		return figure(s, "attack");
	}

	/** A figure of the role from the data file (kind|roleId|value), 0 without one. */
	int figure(Session s, String kind) {
		for (String[] r : s.server.world.records(kind)) {
			if (Integer.parseInt(r[1]) == s.role.id) {
				return Integer.parseInt(r[2]);
			}
		}
		return 0;
	}

	/** The hero's full hit points, as Handlers.hero sends them. */
	static int maxHp(World.Role role) {
		return 100 + role.level * 10;
	}

	int heroHp(Session s) {
		synchronized (heroHp) {
			Integer hp = heroHp.get(s.role.id);
			return hp != null ? hp : maxHp(s.role);
		}
	}

	/**
	 * The monster hits back: its attack against the hero's defence (at least 1), 7186 for the hero
	 * (role type 2); at 0 hit points he dies (7185 action 4).
	 */
	void hitBack(Session s, String[] monster) throws IOException {
		int damage = Math.max(1, Integer.parseInt(monster[9]) - figure(s, "defence"));
		int hp = Math.max(0, heroHp(s) - damage);
		Frame f = heroHit(s, hp, -damage);
		if (hp > 0) {
			s.send(f);
			return;
		}
		Frame death = new Frame(7185);
		death.writeByte(2);
		death.writeInt(s.role.id);
		death.writeByte(4);
		s.send(f, death);
	}

	/** Keeps the hero's new hit points; 7186 shows them with the change floating over him. */
	Frame heroHit(Session s, int hp, int change) throws IOException {
		synchronized (heroHp) {
			heroHp.put(s.role.id, hp);
		}
		Frame f = new Frame(7186);
		f.writeByte(2);
		f.writeInt(s.role.id);
		f.writeInt(hp);
		f.writeInt(change);
		f.writeByte(1);
		f.writeByte(0);
		return f;
	}

	String[] monster(Session s, int id) {
		for (String[] monster : s.server.world.records("monster")) {
			if (Integer.parseInt(monster[1]) == id && Integer.parseInt(monster[2]) == s.role.mapId) {
				return monster;
			}
		}
		return null;
	}

	int hp(String[] monster) {
		synchronized (monsterHp) {
			Integer hp = monsterHp.get(Integer.parseInt(monster[1]));
			return hp != null ? hp : Integer.parseInt(monster[5]);
		}
	}

	/**
	 * A hit of power against the monster's defence (at least 1): 7186 its new hit points and the
	 * damage, then it hits back; at 0 it dies (7185 action 4), the hero gets its experience (1028)
	 * and money (1027) and it leaves the map (10758).
	 */
	void hit(Session s, String[] monster, int power) throws IOException {
		int hp = hp(monster);
		if (hp <= 0) {
			return;
		}
		int damage = Math.max(1, power - Integer.parseInt(monster[8]));
		hp = Math.max(0, hp - damage);
		synchronized (monsterHp) {
			monsterHp.put(Integer.parseInt(monster[1]), hp);
		}
		Frame f = new Frame(7186);
		f.writeByte(3);
		f.writeInt(Integer.parseInt(monster[1]));
		f.writeInt(hp);
		f.writeInt(-damage);
		f.writeByte(1);
		f.writeByte(0);
		if (hp > 0) {
			s.send(f);
			hitBack(s, monster);
			return;
		}
		Frame death = new Frame(7185);
		death.writeByte(3);
		death.writeInt(Integer.parseInt(monster[1]));
		death.writeByte(4);
		int exp = Integer.parseInt(monster[10]);
		Frame experience = new Frame(1028);
		experience.writeByte(1);
		experience.writeInt(exp);
		synchronized (experiences) {
			Integer had = experiences.get(s.role.id);
			int now = (had != null ? had : 100 * s.role.level) + exp;
			experiences.put(s.role.id, now);
			experience.writeInt(now);
		}
		experience.writeInt(100 * (s.role.level + 1));
		Frame money = new Frame(1027);
		money.writeByte(1);
		money.writeInt(Integer.parseInt(monster[11]));
		s.send(f, death, experience, money, MapArea.leaves(3, monster[1])); // the dead monster leaves the map
	}

	/** 11555: a monster as PacketHandler.readPet reads it (no sprite, no state byte). */
	Frame monster(String[] monster) throws IOException {
		Frame f = new Frame(11555);
		f.writeShort(Integer.parseInt(monster[2])); // its map's id, as the map message (10754) sends it: read only when it matches
		f.writeInt(Integer.parseInt(monster[1]));
		f.writeUTF(monster[3]);
		f.writeShort(0);
		f.writeByte(0);
		f.writeByte(0);
		f.writeByte(Integer.parseInt(monster[4]));
		f.writeByte(0);
		f.writeByte(0);
		f.writeByte(0);
		f.writeInt(hp(monster));
		f.writeInt(Integer.parseInt(monster[5]));
		f.writeInt(0);
		f.writeInt(0);
		f.writeByte(Integer.parseInt(monster[6]));
		f.writeByte(Integer.parseInt(monster[7]));
		f.writeByte(2);
		f.writeByte(0);
		f.writeShort(0);
		f.writeShort(0);
		return f;
	}

	int[][] bar(int roleId) {
		int[][] bar = bars.get(roleId);
		if (bar == null) {
			bar = new int[26][];
			bars.put(roleId, bar);
		}
		return bar;
	}

	/** The records of one kind that belong to the role (the second field is its id). */
	List<String[]> records(Session s, String kind) {
		List<String[]> mine = new ArrayList<String[]>();
		for (String[] r : s.server.world.records(kind)) {
			if (Integer.parseInt(r[1]) == s.role.id) {
				mine.add(r);
			}
		}
		return mine;
	}

	String[] skill(Session s, int id) {
		for (String[] skill : s.server.world.records("skill")) {
			if (Integer.parseInt(skill[1]) == s.role.id && Integer.parseInt(skill[2]) == id) {
				return skill;
			}
		}
		return null;
	}

	/** 3586: the hero's skills as PacketHandler.readSkillEntry reads them, no passives, no items. */
	Frame skills(Session s) throws IOException {
		List<String[]> all = s.server.world.records("skill");
		Frame f = new Frame(3586);
		int count = 0;
		for (String[] skill : all) {
			count += Integer.parseInt(skill[1]) == s.role.id ? 1 : 0;
		}
		f.writeShort(count);
		for (String[] skill : all) {
			if (Integer.parseInt(skill[1]) != s.role.id) {
				continue;
			}
			f.writeInt(Integer.parseInt(skill[2]));
			f.writeUTF(skill[3]);
			f.writeByte(Integer.parseInt(skill[4]));
			f.writeByte(Integer.parseInt(skill[5]));
			f.writeShort(Integer.parseInt(skill[6]));
			f.writeUTF(skill[3]);
			f.writeByte(0);
			f.writeShort(Integer.parseInt(skill[7]));
			f.writeInt(0);
			f.writeByte(2); // the client turns the hero this way: down, as he enters
			f.writeByte(1); // cast at the target
			f.writeShort(Integer.parseInt(skill[8]));
			f.writeInt(0); // cooling down now: not, the skill is ready
			f.writeInt(Integer.parseInt(skill[9]));
			f.writeShort(0);
			f.writeByte(1); // the classes that may cast it: one 0, every class
			f.writeShort(0);
			f.writeByte(0);
			f.writeByte(0);
			f.writeByte(0);
			f.writeShort(0);
			f.writeShort(Integer.parseInt(skill[7])); // the cost, as consume (type 0: the hero's hp field)
			f.writeByte(0);
			f.writeByte(0);
			f.writeShort(0);
			f.writeShort(0);
			f.writeByte(0);
			f.writeByte(0);
			f.writeByte(0);
			f.writeByte(0);
		}
		f.writeShort(0);
		f.writeByte(0);
		return f;
	}

	/**
	 * 1042 when the role has a bar: the commands of the data file (shortcut|slot|command, as
	 * Handlers sends them), the role's bar of the data file (bar|roleId|slot|kind|id...), then the
	 * rows the client set (1043). A skill row carries its id, an item row of the data file also its
	 * name and icon; an item the client set is not kept here (its name and icon belong to the bag).
	 */
	Frame slots(Session s) throws IOException {
		int[][] rows = new int[26][];
		for (String[] r : s.server.world.records("shortcut")) {
			rows[Integer.parseInt(r[1])] = new int[] { 1, Integer.parseInt(r[2]) };
		}
		String[][] items = new String[26][];
		for (String[] r : records(s, "bar")) {
			rows[Integer.parseInt(r[2])] = new int[] { Integer.parseInt(r[3]), Integer.parseInt(r[4]) };
			items[Integer.parseInt(r[2])] = r;
		}
		int[][] bar = bar(s.role.id);
		for (int i = 0; i < 26; i++) {
			if (bar[i] != null) {
				rows[i] = bar[i];
			}
		}
		Frame f = new Frame(1042);
		for (int i = 0; i < 26; i++) {
			if (rows[i] != null && rows[i][0] == 3 && items[i] != null && Integer.parseInt(items[i][4]) == rows[i][1]) {
				f.writeByte(3); // an item: id, name, icon, no cooldown
				f.writeInt(rows[i][1]);
				f.writeUTF(items[i][5]);
				f.writeShort(Integer.parseInt(items[i][6]));
				f.writeInt(0);
			} else if (rows[i] == null || rows[i][0] < 1 || rows[i][0] > 2) {
				f.writeByte(0);
			} else {
				f.writeByte(rows[i][0]);
				f.writeInt(rows[i][1]);
			}
		}
		return f;
	}
}
