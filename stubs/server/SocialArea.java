package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.GameServer.Frame;
import server.GameServer.Session;
import server.GameServer.World;

/**
 * Part of the stand-in server (see GameServer), a plain stand-in, not the real server: the answers
 * for team, friends and relation lists, guild, mail (J21, J22, J23, J24), built from the requests
 * and the records of world.txt, which it changes in memory as the client asks.
 */
class SocialArea implements Handlers.Area {
	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		if (s.role == null) {
			return false;
		}
		World w = s.server.world;
		switch (code) {
		case 24321: { // relation lists: 1 list, 2 add a name, 3 remove a name; kind 1..3 (-31/-32/-33)
			byte type = in.readByte();
			byte kind = in.readByte();
			if (type == 1) {
				s.send(relationList(w, s.role.id, kind));
				return true;
			}
			String[] player = player(w, in.readUTF());
			if (player == null) {
				return true;
			}
			synchronized (w) {
				List<String[]> relations = w.records("relation");
				String[] found = null;
				for (String[] r : relations) {
					if (isRelation(r, s.role.id, kind) && r[3].equals(player[1])) {
						found = r;
					}
				}
				if (type == 3 && found != null) {
					relations.remove(found);
				} else if (type == 2 && found == null) {
					relations.add(new String[] { "relation", String.valueOf(s.role.id), String.valueOf(kind), player[1] });
					Frame f = new Frame(24323);
					f.writeByte(kind);
					f.writeInt(Integer.parseInt(player[1]));
					f.writeUTF(player[2]);
					f.writeByte(Integer.parseInt(player[6]));
					f.writeShort(Integer.parseInt(player[7]));
					f.writeByte(0);
					s.send(f);
				}
			}
			return true;
		}
		case 1045: { // a player's details (the lists' first option): b 1, i id, or b 2, u name → 1043, the text of the panel it opened
			String[] p = in.readByte() == 1 ? playerById(w, in.readInt()) : player(w, in.readUTF());
			if (p != null) {
				String[] member = guildMember(w, Integer.parseInt(p[1]));
				s.send(Handlers.text(1043, String.format(w.texts.get("playerInfo"), p[2], p[6],
						w.maps.get(Integer.parseInt(p[7])).name, member == null ? "-" : guild(w, member[1])[2])));
			}
			return true;
		}
		case 11297: { // the list of mode -48 (type 1): relation kind 4, with the camps
			if (in.readByte() != 1) {
				return false;
			}
			Frame f = new Frame(11299);
			List<String[]> players = related(w, s.role.id, 4);
			f.writeByte(players.size());
			if (players.size() > 0) {
				f.writeInt(0); // the hero's target: none
				f.writeByte(0);
				for (String[] p : players) {
					member(f, p);
					f.writeByte(Integer.parseInt(p[5]));
				}
			}
			s.send(f);
			return true;
		}
		case 3073: { // sub 1: the team screen's invite by name (the other players accept at once); sub 2: the answer to an invitation; sub 8: leave the guild
			byte sub = in.readByte();
			if (sub == 1) {
				invite(s, w, player(w, in.readUTF()));
				return true;
			}
			if (sub == 2) { // the answer to a team invitation (3074): 1 accepted, the inviter's name
				boolean accepted = in.readByte() == 1;
				String[] inviter = player(w, in.readUTF());
				synchronized (w) {
					String[] asked = invitation(w, "teaminvite", s.role.id);
					if (asked != null && inviter != null && asked[1].equals(inviter[1])) {
						w.records("teaminvite").remove(asked);
						if (accepted && teamRecord(w, s.role.id) == null) {
							String[] leader = teamRecord(w, Integer.parseInt(inviter[1]));
							join(s, w, leader == null ? inviter[1] : leader[1], String.valueOf(s.role.id));
						}
					}
				}
				return true;
			}
			if (sub != 8) {
				return false;
			}
			synchronized (w) {
				String[] own = guildMember(w, s.role.id);
				if (own != null) {
					w.records("guildmember").remove(own);
					s.send(new Frame(2563));
				}
			}
			return true;
		}
		case 2561: { // the guild: 1 the panel (page), 3 expel, 4 promote (2) / demote (1), 5 donate, 6 answer, 7 upgrade
			byte type = in.readByte();
			synchronized (w) {
				if (type == 6) { // the answer to an invitation (2565): 1 accepted, the inviter's id, the guild's id
					boolean accepted = in.readByte() == 1;
					in.readInt();
					String guildId = String.valueOf(in.readInt());
					String[] invite = invitation(w, "guildinvite", s.role.id);
					if (invite != null && invite[1].equals(guildId)) {
						w.records("guildinvite").remove(invite);
						if (accepted && guildMember(w, s.role.id) == null) {
							w.records("guildmember").add(new String[] { "guildmember", guildId, String.valueOf(s.role.id), "1" });
							Frame f = new Frame(2562); // the hero's rank
							f.writeByte(1);
							s.send(f);
						}
					}
					return true;
				}
				String[] own = guildMember(w, s.role.id);
				if (own == null) {
					return true;
				}
				if (type == 1) {
					in.readByte();
					String[] guild = guild(w, own[1]);
					Frame info = new Frame(2568); // the guild's name, notice, level and size
					info.writeUTF(guild[2]);
					info.writeUTF(guild[4]);
					info.writeByte(Integer.parseInt(guild[3]));
					info.writeShort(guildMembers(w, own[1]).size());
					s.send(guildPanel(s, w, own[1]), info);
					return true;
				}
				boolean leader = own[3].equals("3");
				if (type == 3 || type == 4) {
					byte rank = type == 4 ? in.readByte() : 0;
					String[] other = guildMember(w, in.readInt());
					if (leader && other != null && other != own && other[1].equals(own[1])) {
						if (type == 3) {
							w.records("guildmember").remove(other);
						} else {
							other[3] = String.valueOf(rank);
						}
					}
				} else if (type == 7 && leader) {
					String[] guild = guild(w, own[1]);
					guild[3] = String.valueOf(Math.min(3, Integer.parseInt(guild[3]) + 1));
				} else if (type != 5) {
					return false;
				}
			}
			s.send(new Frame(2567)); // the panel asks for its page again
			return true;
		}
		case 23811: { // team actions on a member: 5 invite, 7 leave (the hero) or expel (another)
			byte type = in.readByte();
			int id = in.readInt();
			if (type == 5) {
				invite(s, w, playerById(w, id));
				return true;
			}
			if (type != 7) {
				return false;
			}
			synchronized (w) {
				List<String[]> team = w.records("team");
				String[] own = teamRecord(w, s.role.id);
				if (own == null) {
					return true;
				}
				if (id == s.role.id) {
					for (int i = team.size() - 1; i >= 0; i--) {
						if (team.get(i)[1].equals(own[1])) {
							team.remove(i);
						}
					}
					s.send(Handlers.text(3079, w.texts.get("teamGone")));
					return true;
				}
				String[] other = teamRecord(w, id);
				if (other != null && other[1].equals(own[1]) && own[1].equals(String.valueOf(s.role.id))) {
					team.remove(other);
					Frame f = new Frame(3077);
					f.writeInt(id);
					s.send(f);
				}
			}
			return true;
		}
		case 1048: { // a team member moves to the other sub-group (dialog 35): i id, b group → 3078 type 1
			int id = in.readInt();
			byte group = in.readByte();
			synchronized (w) {
				List<String[]> team = w.records("team");
				String[] own = teamRecord(w, s.role.id);
				String[] other = teamRecord(w, id);
				if (own != null && other != null && other[1].equals(own[1])) {
					team.set(team.indexOf(other), new String[] { "team", other[1], other[2], String.valueOf(group) });
					Frame f = new Frame(3078);
					f.writeByte(1);
					f.writeInt(id);
					f.writeShort(group);
					s.send(f);
				}
			}
			return true;
		}
		case 23814: // the mail list
			s.send(mailList(w, s.role.name));
			return true;
		case 23815: { // write a mail: receiver, title, text
			String to = in.readUTF();
			String title = in.readUTF();
			String text = in.readUTF();
			List<String[]> mails = w.records("mail");
			synchronized (w) {
				int id = 1;
				for (String[] m : mails) {
					id = Math.max(id, Integer.parseInt(m[1]) + 1);
				}
				String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
				mails.add(new String[] { "mail", String.valueOf(id), "1", to, s.role.name, title, time, "0", "0", text });
			}
			if (to.equals(s.role.name)) {
				s.send(mailList(w, s.role.name));
			}
			return true;
		}
		case 23816: { // a mail: 0 read (its attachment taken), 2 delete
			byte type = in.readByte();
			int id = in.readInt();
			synchronized (w) {
				List<String[]> mails = w.records("mail");
				for (int i = 0; i < mails.size(); i++) {
					String[] m = mails.get(i);
					if (Integer.parseInt(m[1]) == id && m[3].equals(s.role.name)) {
						if (type == 2) {
							mails.remove(i);
						} else {
							m[7] = "1";
							m[8] = "0";
						}
						break;
					}
				}
			}
			return true;
		}
		}
		return false;
	}

	/** The invitations waiting for the hero come when he arrives: a team's (teaminvite record) 3074, a guild's (guildinvite record) 2565. */
	public void enterMap(Session s) throws IOException {
		World w = s.server.world;
		synchronized (w) {
			String[] asked = invitation(w, "teaminvite", s.role.id);
			String[] leader = asked == null ? null : playerById(w, Integer.parseInt(asked[1]));
			if (leader != null && teamRecord(w, s.role.id) == null) {
				s.send(Handlers.text(3074, leader[2])); // the invitation (dialog 11), answered by 3073 type 2
			}
			String[] invite = invitation(w, "guildinvite", s.role.id);
			if (invite == null || guildMember(w, s.role.id) != null) {
				return;
			}
			String[] inviter = playerById(w, Integer.parseInt(invite[3]));
			Frame f = new Frame(2565);
			f.writeInt(Integer.parseInt(invite[3]));
			f.writeUTF(inviter == null ? "" : inviter[2]);
			f.writeInt(Integer.parseInt(invite[1]));
			f.writeUTF(guild(w, invite[1])[2]);
			s.send(f);
		}
	}

	/** guildinvite|guildId|roleId|inviterRoleId, teaminvite|inviterRoleId|roleId */
	static String[] invitation(World w, String kind, int roleId) {
		for (String[] i : w.records(kind)) {
			if (Integer.parseInt(i[2]) == roleId) {
				return i;
			}
		}
		return null;
	}

	/** The hero's team (his own when he has none) takes the player in; 3075 lists it. */
	static void invite(Session s, World w, String[] player) throws IOException {
		if (player == null) {
			return;
		}
		synchronized (w) {
			String[] own = teamRecord(w, s.role.id);
			join(s, w, own == null ? String.valueOf(s.role.id) : own[1], player[1]);
		}
	}

	/** The member joins the leader's team (made when the leader has none); 3075 lists the hero's team. */
	static void join(Session s, World w, String leader, String member) throws IOException {
		List<String[]> team = w.records("team");
		if (teamRecord(w, Integer.parseInt(leader)) == null) {
			team.add(new String[] { "team", leader, leader });
		}
		if (teamRecord(w, Integer.parseInt(member)) == null) {
			team.add(new String[] { "team", leader, member });
		}
		String[] own = teamRecord(w, s.role.id);
		Frame f = new Frame(3075);
		int count = 0;
		for (String[] t : team) {
			count += t[1].equals(own[1]) ? 1 : 0;
		}
		f.writeByte(count);
		for (String[] t : team) {
			if (t[1].equals(own[1])) {
				int id = Integer.parseInt(t[2]);
				String[] p = id == s.role.id ? null : playerById(w, id);
				f.writeByte(t.length > 3 ? Integer.parseInt(t[3]) : 1); // sub-group
				f.writeInt(id);
				f.writeUTF(p == null ? s.role.name : p[2]);
				f.writeByte(p == null ? s.role.level : Integer.parseInt(p[6]));
				f.writeByte(1); // online
				f.writeShort(100);
				f.writeByte(t[1].equals(t[2]) ? 3 : 1); // 3 the leader, 1 a member
				f.writeByte(1);
			}
		}
		s.send(f);
	}

	/** The name of the hero's guild for 1029, "" without one. */
	static String guildName(World w, int roleId) {
		synchronized (w) {
			String[] own = guildMember(w, roleId);
			return own == null ? "" : guild(w, own[1])[2];
		}
	}

	/** guild|id|name|level(1..3)|notice */
	static String[] guild(World w, String id) {
		for (String[] g : w.records("guild")) {
			if (g[1].equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** guildmember|guildId|roleId|rank (3 leader, 2 officer, 1 member) */
	static String[] guildMember(World w, int roleId) {
		for (String[] m : w.records("guildmember")) {
			if (Integer.parseInt(m[2]) == roleId) {
				return m;
			}
		}
		return null;
	}

	static List<String[]> guildMembers(World w, String guildId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] m : w.records("guildmember")) {
			if (m[1].equals(guildId)) {
				list.add(m);
			}
		}
		return list;
	}

	/** 2564: the upgrade costs and sizes by level, the guild's level, the hero's rank, the size, one page of members. */
	static Frame guildPanel(Session s, World w, String guildId) throws IOException {
		String[] guild = guild(w, guildId);
		List<String[]> members = guildMembers(w, guildId);
		Frame f = new Frame(2564);
		f.writeByte(2);
		f.writeInt(1000);
		f.writeInt(2000);
		f.writeByte(2);
		f.writeShort(30);
		f.writeShort(50);
		f.writeByte(Integer.parseInt(guild[3]));
		f.writeByte(Integer.parseInt(guildMember(w, s.role.id)[3]));
		f.writeShort(members.size());
		f.writeShort(0);
		f.writeByte(1);
		f.writeByte(1);
		f.writeByte(members.size());
		for (String[] m : members) {
			int id = Integer.parseInt(m[2]);
			String[] p = id == s.role.id ? null : playerById(w, id);
			f.writeInt(id);
			f.writeUTF(p == null ? s.role.name : p[2]);
			f.writeByte(p == null ? s.role.profession : Integer.parseInt(p[3]));
			f.writeByte(1); // online: the players stand on their maps
			f.writeByte(p == null ? s.role.level : Integer.parseInt(p[6]));
			f.writeShort(p == null ? s.role.mapId : Integer.parseInt(p[7]));
			f.writeByte(Integer.parseInt(m[3])); // rank: 3 leader, 2 officer, 1 member
		}
		return f;
	}

	/** The team record (team|leaderRoleId|memberRoleId[|sub-group, 1 when absent]) of a member. */
	static String[] teamRecord(World w, int id) {
		for (String[] t : w.records("team")) {
			if (Integer.parseInt(t[2]) == id) {
				return t;
			}
		}
		return null;
	}

	static String[] playerById(World w, int id) {
		for (String[] p : w.records("player")) {
			if (Integer.parseInt(p[1]) == id) {
				return p;
			}
		}
		return null;
	}

	static boolean isRelation(String[] r, int owner, int kind) {
		return Integer.parseInt(r[1]) == owner && Integer.parseInt(r[2]) == kind;
	}

	/** A player record (player|roleId|name|profession|sex|camp|level|mapId|x|y) by name. */
	static String[] player(World w, String name) {
		for (String[] p : w.records("player")) {
			if (p[2].equals(name)) {
				return p;
			}
		}
		return null;
	}

	/** The players in the hero's relation list of one kind. */
	static List<String[]> related(World w, int owner, int kind) {
		List<String[]> list = new ArrayList<String[]>();
		synchronized (w) {
			for (String[] r : w.records("relation")) {
				if (isRelation(r, owner, kind)) {
					for (String[] p : w.records("player")) {
						if (p[1].equals(r[3])) {
							list.add(p);
						}
					}
				}
			}
		}
		return list;
	}

	/** A member as the lists read it: id, name, online 1, level, map, leader 0 (the players stand on their maps). */
	static void member(Frame f, String[] p) throws IOException {
		f.writeInt(Integer.parseInt(p[1]));
		f.writeUTF(p[2]);
		f.writeByte(1);
		f.writeByte(Integer.parseInt(p[6]));
		f.writeShort(Integer.parseInt(p[7]));
		f.writeByte(0);
	}

	/** 24322: one relation list of the hero. */
	static Frame relationList(World w, int owner, int kind) throws IOException {
		List<String[]> players = related(w, owner, kind);
		Frame f = new Frame(24322);
		f.writeByte(kind);
		f.writeShort(players.size());
		for (String[] p : players) {
			member(f, p);
		}
		return f;
	}

	/** 23817: the mails whose receiver is the hero. */
	static Frame mailList(World w, String hero) throws IOException {
		Frame f = new Frame(23817);
		synchronized (w) {
			int count = 0;
			for (String[] m : w.records("mail")) {
				count += m[3].equals(hero) ? 1 : 0;
			}
			f.writeByte(count);
			for (String[] m : w.records("mail")) {
				if (m[3].equals(hero)) {
					f.writeByte(Integer.parseInt(m[2]));
					f.writeInt(Integer.parseInt(m[1]));
					f.writeUTF(m[5]);
					f.writeUTF(m[4]);
					f.writeUTF(m[6]);
					f.writeUTF(m[9]);
					f.writeByte(Integer.parseInt(m[7]));
					f.writeByte(Integer.parseInt(m[8]));
				}
			}
		}
		return f;
	}
}
