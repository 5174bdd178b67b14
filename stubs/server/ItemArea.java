package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import server.GameServer.Frame;
import server.GameServer.Session;

/**
 * Part of the stand-in server (see GameServer): the answers for other players, bag and equipment,
 * the items' sockets, status, trade and stalls (J14, J16, J17, J25, J26), built from the data
 * file's hero, item, sockets, player, trade, stall and stallgoods records, keeping what the client
 * changes in those records.
 */
class ItemArea implements Handlers.Area {
	/** An open trade of a session: the other player, whether his offer went out, and the hero's item ids on the table. */
	static class Trade {
		int partner;
		boolean offered;
		final List<Integer> items = new ArrayList<Integer>();
	}

	private static final Map<Session, Trade> trades = new WeakHashMap<Session, Trade>();

	static Trade trade(Session s) {
		synchronized (trades) {
			Trade t = trades.get(s);
			if (t == null) {
				t = new Trade();
				trades.put(s, t);
			}
			return t;
		}
	}

	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		if (s.role == null) {
			return false;
		}
		switch (code) {
		case 23848: // the tools menu's stall row (b 1): the hero's own stall, 11281
			in.readByte();
			s.send(stall(s, 11281, s.role.id));
			return true;
		case 23842: { // the stall panel's tabs (b 1, 2, 3, 5): the bag, or the item tab 36, 37, 39 → 11282, what can be put in the stall
			byte tab = in.readByte();
			String place = tab == 1 ? "bag" : tab == 2 ? "36" : tab == 3 ? "37" : tab == 5 ? "39" : null;
			if (place == null) {
				return true;
			}
			List<String[]> list = items(s, place);
			Frame f = new Frame(11282);
			f.writeByte(tab); // 1: the equipment layout (readItemOptional with stats), else the short one
			f.writeByte(0); // the bag's capacity stays
			f.writeByte(list.size());
			for (String[] item : list) {
				optionalItem(f, item, tab == 1);
			}
			s.send(f);
			return true;
		}
		case 7172: // sent with 7171 by a stall keeper's first option; 7171 answers
			return true;
		case 7171: { // b 1: the stall of the nearest stall keeper on the hero's map, 11285
			if (in.readByte() != 1) {
				return true;
			}
			String[] near = null;
			int best = Integer.MAX_VALUE;
			for (String[] p : s.server.world.records("player")) {
				int d = Math.abs(Integer.parseInt(p[8]) - s.role.x) + Math.abs(Integer.parseInt(p[9]) - s.role.y);
				if (Integer.parseInt(p[7]) == s.role.mapId && stallTitle(s, p[1]) != null && d < best) {
					near = p;
					best = d;
				}
			}
			if (near != null) {
				s.send(stall(s, 11285, Integer.parseInt(near[1])));
			}
			return true;
		}
		case 11266: // a stall (J26): b 8 buys [i keeper, b slot, i count]; its other forms are not sent (README)
			if (in.readByte() == 8) {
				buyFromStall(s, in.readInt(), in.readByte(), in.readInt());
			}
			return true;
		case 1025: // the hero's figures
			s.send(status(s));
			return true;
		case 7426: { // bag: 1 open; 2 take off (slot, id); 4 equip (slot, id); 6/3 drop, 7 destroy
			byte type = in.readByte();
			if (type == 1) {
				s.send(table(s, 7425, "worn"), table(s, 7426, "bag"));
				return true;
			}
			byte slot = in.readByte();
			int id = in.readInt();
			String[] item = find(s, type == 2 ? "worn" : "bag", id);
			if (item == null) {
				return true;
			}
			synchronized (s.server.world) {
				if (type == 4) {
					String[] worn = findSlot(s, "worn", item[11]);
					if (worn != null) {
						move(s, worn, "bag");
					}
					move(s, item, "worn");
				} else if (type == 2) {
					move(s, item, "bag");
				} else {
					s.server.world.records("item").remove(item);
				}
			}
			s.send(table(s, 7425, "worn"), table(s, 7426, "bag"), status(s));
			return true;
		}
		case 7442: { // view another player's equipment: i roleId -> his worn items
			int id = in.readInt();
			List<String[]> worn = new ArrayList<String[]>();
			synchronized (s.server.world) {
				for (String[] f : s.server.world.records("item")) {
					if (Integer.parseInt(f[1]) == id && f[2].equals("worn")) {
						worn.add(f);
					}
				}
			}
			s.send(itemTable(7442, worn));
			return true;
		}
		case 23812: { // trade: b type, i id; 1 ask a player, 5 confirm, 6 cancel
			byte type = in.readByte();
			int id = in.readInt();
			if (type == 1) {
				String[] offer = tradeOffer(s, id);
				if (offer != null) { // the other side accepts: the trade starts with him
					trade(s).partner = id;
					trade(s).offered = false;
					trade(s).items.clear();
					Frame f = new Frame(23812);
					f.writeByte(1);
					f.writeUTF(offer[2]);
					f.writeInt(id);
					s.send(f);
				}
			} else if (type == 5 && trade(s).partner == id) {
				finishTrade(s);
			} else if (type == 6 && trade(s).partner == id) {
				trade(s).partner = 0;
				Frame f = new Frame(23812);
				f.writeByte(6);
				s.send(f);
			}
			return true;
		}
		case 15618: // the trade table's tab 0 (tab 1, 15617: FightArea)
			tradeTab(s, in.readInt(), 0);
			return true;
		case 23818: { // an item of the hero's bag put on the table: b format, i id, s slot, s count
			in.readByte();
			int id = in.readInt();
			if (find(s, "bag", id) != null) {
				trade(s).items.add(id);
			}
			return true;
		}
		case 23819: // taken back from the table: i id, s slot
			trade(s).items.remove(Integer.valueOf(in.readInt()));
			return true;
		case 23820: { // the hero locks his side: the other side locks too (9)
			if (trade(s).partner != 0) {
				Frame locked = new Frame(23812);
				locked.writeByte(9);
				s.send(locked);
			}
			return true;
		}
		case 7456: { // an item's sockets (sendModeOptions): b bag slot, b mode; 0 opens its next socket, 2 [b cell] takes the gem out of a cell
			byte slot = in.readByte();
			byte mode = in.readByte();
			String[] item = findSlot(s, "bag", slot);
			if (item == null) {
				return true;
			}
			char[] sockets = sockets(item).toCharArray();
			if (mode == 0) {
				int filled = 0;
				while (filled < sockets.length && sockets[filled] != '0') {
					filled++;
				}
				String[] costs = s.server.world.records("sockets").get(0)[1].split(",");
				String[] hero = NpcArea.find(s.server.world.records("hero"), 1, s.role.id);
				if (filled == sockets.length || filled >= costs.length) {
					return true;
				}
				int cost = Integer.parseInt(costs[filled]);
				if (Integer.parseInt(hero[2]) < cost) {
					s.send(ShopArea.notice(s.server.world.texts.get("noMoney")));
					return true;
				}
				hero[2] = String.valueOf(Integer.parseInt(hero[2]) - cost);
				sockets[filled] = '1'; // open, empty
				setSockets(s, item, new String(sockets));
				s.send(table(s, 7426, "bag"), status(s));
			} else if (mode == 2) {
				byte cell = in.readByte();
				if (cell >= 0 && cell < sockets.length && sockets[cell] >= '2' && sockets[cell] <= '4') {
					sockets[cell] = '1';
					setSockets(s, item, new String(sockets));
				}
				// [b status 0 (1 would take the selected entry off the client's table), i, b, s, s, u note, b n, n socket bytes]
				Frame f = new Frame(7456);
				f.writeByte(0);
				f.writeInt(0);
				f.writeByte(0);
				f.writeShort(0);
				f.writeShort(0);
				f.writeUTF("");
				f.writeByte(sockets.length);
				for (char c : sockets) {
					f.writeByte(c - '0');
				}
				s.send(f);
			}
			return true;
		}
		case 7427: // tab 36
		case 7430: // tab 37
		case 7429: // tab 38
		case 7444: { // tab 39: 1 open; other types (use, drop, destroy) b slot, i id: the item is spent
			String tab = code == 7427 ? "36" : code == 7430 ? "37" : code == 7429 ? "38" : "39";
			byte type = in.readByte();
			if (type != 1) {
				in.readByte();
				String[] item = find(s, tab, in.readInt());
				synchronized (s.server.world) {
					s.server.world.records("item").remove(item);
				}
			}
			s.send(tabTable(s, code, tab));
			return true;
		}
		default:
			return false;
		}
	}

	/**
	 * 15618/15617 [i id] from the table of the open trade with him (its opening, each put, the tabs 0
	 * and 1): the hero's items of that tab, the bag (with stats) or item tab 36 (short layout), as
	 * the 23813 reader fills the table's bag region with them [b tab, b 0, b n, items as
	 * readItemOptional]; the first listing of a trade (re)opens the table, so his offer follows it,
	 * once: 23812 sub 4 (format 0) per offered item he still holds and sub 2 (his money). False
	 * when no trade with him is open.
	 */
	static boolean tradeTab(Session s, int id, int tab) throws IOException {
		String[] offer = tradeOffer(s, id);
		if (offer == null || trade(s).partner != id) {
			return false;
		}
		List<Frame> frames = new ArrayList<Frame>();
		List<String[]> list = items(s, tab == 0 ? "bag" : "36");
		Frame listing = new Frame(23813);
		listing.writeByte(tab);
		listing.writeByte(0);
		listing.writeByte(list.size());
		for (String[] item : list) {
			optionalItem(listing, item, tab == 0);
		}
		frames.add(listing);
		if (!trade(s).offered) {
			trade(s).offered = true;
			for (String itemId : offer[4].split(",")) {
				String[] item = findOf(s, id, "bag", Integer.parseInt(itemId));
				if (item == null) { // traded away before
					continue;
				}
				Frame f = new Frame(23812);
				f.writeByte(4);
				f.writeByte(0);
				f.writeUTF(item[6]);
				f.writeShort(Integer.parseInt(item[5]));
				f.writeShort(1);
				f.writeByte(Integer.parseInt(item[7]));
				f.writeUTF(item[14]);
				frames.add(f);
			}
			Frame money = new Frame(23812);
			money.writeByte(2);
			money.writeInt(Integer.parseInt(offer[3]));
			frames.add(money);
		}
		s.send(frames.toArray(new Frame[0]));
		return true;
	}

	/** The data file's trade record of the other player id (trade|roleId|name|money|itemIds), or null. */
	static String[] tradeOffer(Session s, int id) {
		for (String[] f : s.server.world.records("trade")) {
			if (Integer.parseInt(f[1]) == id) {
				return f;
			}
		}
		return null;
	}

	static String[] findOf(Session s, int roleId, String place, int id) {
		synchronized (s.server.world) {
			for (String[] f : s.server.world.records("item")) {
				if (Integer.parseInt(f[1]) == roleId && f[2].equals(place) && Integer.parseInt(f[4]) == id) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Both sides confirmed: the offered items change bags and his money goes to the hero; then 5
	 * (he confirmed), 7 (the trade is done: the client closes the table), the hero's new bag and
	 * figures.
	 */
	static void finishTrade(Session s) throws IOException {
		String[] offer = tradeOffer(s, trade(s).partner);
		synchronized (s.server.world) {
			for (String itemId : offer[4].split(",")) {
				String[] item = findOf(s, trade(s).partner, "bag", Integer.parseInt(itemId));
				if (item != null) {
					item[1] = String.valueOf(s.role.id);
					item[2] = "";
					move(s, item, "bag");
				}
			}
			for (Integer itemId : trade(s).items) {
				String[] item = find(s, "bag", itemId);
				if (item != null) {
					item[1] = String.valueOf(trade(s).partner);
				}
			}
			for (String[] hero : s.server.world.records("hero")) {
				if (Integer.parseInt(hero[1]) == s.role.id) {
					hero[2] = String.valueOf(Integer.parseInt(hero[2]) + Integer.parseInt(offer[3]));
				}
			}
			offer[3] = "0";
		}
		trade(s).partner = 0;
		trade(s).items.clear();
		Frame confirmed = new Frame(23812);
		confirmed.writeByte(5);
		Frame done = new Frame(23812);
		done.writeByte(7);
		s.send(confirmed, done, table(s, 7426, "bag"), status(s));
	}

	/** A tab's items as readDetailedItem2 reads them (kind 3). */
	static Frame tabTable(Session s, int code, String tab) throws IOException {
		List<String[]> list = items(s, tab);
		Frame f = new Frame(code);
		f.writeByte(3);
		f.writeUTF("");
		f.writeByte(0);
		f.writeByte(list.size());
		for (String[] item : list) {
			f.writeByte(Integer.parseInt(item[3]));
			f.writeInt(Integer.parseInt(item[4]));
			f.writeShort(Integer.parseInt(item[5]));
			f.writeUTF(item[6]);
			f.writeBoolean(false);
			f.writeByte(Integer.parseInt(item[7]));
			f.writeShort(1);
			f.writeByte(0);
			f.writeInt(Integer.parseInt(item[10]));
			f.writeShort(Integer.parseInt(item[8]));
			f.writeUTF(item[14]);
			f.writeByte(1);
			f.writeByte(0);
			f.writeByte(0);
		}
		return f;
	}

	/** The other players (player records) on the hero's map, one 10755 each. */
	public void enterMap(Session s) throws IOException {
		if (s.role == null) {
			return;
		}
		for (String[] p : s.server.world.records("player")) {
			if (Integer.parseInt(p[7]) == s.role.mapId) {
				s.send(otherPlayer(p, stallTitle(s, p[1])));
			}
		}
	}

	/** 10755: another player as PacketHandler.readOtherPlayer(withState false) reads him. */
	static Frame otherPlayer(String[] p, String stallTitle) throws IOException {
		int level = Integer.parseInt(p[6]);
		int hp = 100 + level * 10;
		Frame f = new Frame(10755);
		f.writeInt(Integer.parseInt(p[1]));
		f.writeUTF(p[2]);
		f.writeShort(0);
		f.writeByte(Integer.parseInt(p[3]));
		f.writeByte(Integer.parseInt(p[5]));
		f.writeUTF("");
		f.writeUTF("");
		f.writeUTF("");
		f.writeByte(0); // no team
		f.writeByte(level);
		f.writeInt(hp);
		f.writeInt(hp);
		f.writeByte(0);
		f.writeInt(50 + level * 5);
		f.writeInt(50 + level * 5);
		f.writeByte(Integer.parseInt(p[8]));
		f.writeByte(Integer.parseInt(p[9]));
		f.writeByte(1); // facing
		f.writeShort(0);
		for (int part = 0; part < 3; part++) { // main, part 8, base
			f.writeShort(0);
			f.writeShort(0);
			if (part != 1) {
				f.writeByte(0);
			}
		}
		f.writeByte(0); // no mount
		f.writeByte(1);
		f.writeByte(0); // no equipment parts
		if (stallTitle == null) {
			f.writeByte(0); // no title
		} else {
			f.writeByte(1); // the title over his stall
			f.writeUTF(stallTitle);
		}
		return f;
	}

	/** The title of a role's stall (stall record), or null when he keeps none. */
	static String stallTitle(Session s, String roleId) {
		for (String[] r : s.server.world.records("stall")) {
			if (r[1].equals(roleId)) {
				return r[2];
			}
		}
		return null;
	}

	/**
	 * 11281/11285: a role's stall, [b n, {n > 0: u title, (b type 0, the item as readItemOptional
	 * reads it without stats: b slot, i id, s icon, u name, b quality, s count, u description,
	 * b trade flag; i price) x n}].
	 */
	static Frame stall(Session s, int code, int roleId) throws IOException {
		List<String[]> goods = new ArrayList<String[]>();
		for (String[] r : s.server.world.records("stallgoods")) {
			if (Integer.parseInt(r[1]) == roleId) {
				goods.add(r);
			}
		}
		Frame f = new Frame(code);
		f.writeByte(goods.size());
		if (goods.size() > 0) {
			f.writeUTF(stallTitle(s, String.valueOf(roleId)));
			for (String[] g : goods) {
				f.writeByte(0);
				f.writeByte(Integer.parseInt(g[2]));
				f.writeInt(Integer.parseInt(g[3]));
				f.writeShort(Integer.parseInt(g[4]));
				f.writeUTF(g[5]);
				f.writeByte(Integer.parseInt(g[6]));
				f.writeShort(Integer.parseInt(g[7]));
				f.writeUTF(g[9]);
				f.writeByte(0);
				f.writeInt(Integer.parseInt(g[8]));
			}
		}
		return f;
	}

	/**
	 * Buys count of the goods in a slot of the keeper's stall (at most as many as it holds) at their
	 * price each from the hero's money: each goes into his bag (MapArea.toBag: 6657), the money off
	 * (1027 [b 2, i -cost]), then the stall as it is left (11285); too little money gets the noMoney
	 * text (23809, a plain message).
	 */
	static void buyFromStall(Session s, int keeper, byte slot, int count) throws IOException {
		GameServer.World w = s.server.world;
		List<Frame> frames = new ArrayList<Frame>();
		synchronized (w) {
			String[] goods = null;
			for (String[] g : w.records("stallgoods")) {
				if (Integer.parseInt(g[1]) == keeper && Integer.parseInt(g[2]) == slot) {
					goods = g;
				}
			}
			String[] hero = NpcArea.find(w.records("hero"), 1, s.role.id);
			if (goods == null || hero == null) {
				return;
			}
			int n = Math.min(count, Integer.parseInt(goods[7]));
			int cost = n * Integer.parseInt(goods[8]);
			if (Integer.parseInt(hero[2]) < cost) {
				s.send(ShopArea.notice(w.texts.get("noMoney")));
				return;
			}
			hero[2] = String.valueOf(Integer.parseInt(hero[2]) - cost);
			goods[7] = String.valueOf(Integer.parseInt(goods[7]) - n);
			if (goods[7].equals("0")) {
				w.records("stallgoods").remove(goods);
			}
			Frame money = new Frame(1027);
			money.writeByte(2);
			money.writeInt(-cost);
			frames.add(money);
			for (int i = 0; i < n; i++) { // as a ground record: itemId, icon, name, quality, level 1, tier 1, price, no body part or bonus, description
				frames.add(MapArea.toBag(s, new String[] { "", "", "", "", "", goods[3], goods[4], goods[5], goods[6], "1", "1", goods[8], "0", "0", "0", goods[9] }));
			}
		}
		frames.add(stall(s, 11285, keeper));
		s.send(frames.toArray(new Frame[0]));
	}

	/** The role's items in one place ("bag" or "worn"). */
	static List<String[]> items(Session s, String place) {
		List<String[]> list = new ArrayList<String[]>();
		synchronized (s.server.world) {
			for (String[] f : s.server.world.records("item")) {
				if (Integer.parseInt(f[1]) == s.role.id && f[2].equals(place)) {
					list.add(f);
				}
			}
		}
		return list;
	}

	static String[] find(Session s, String place, int id) {
		for (String[] f : items(s, place)) {
			if (Integer.parseInt(f[4]) == id) {
				return f;
			}
		}
		return null;
	}

	static String[] findSlot(Session s, String place, String part) {
		for (String[] f : items(s, place)) {
			if (f[11].equals(part)) {
				return f;
			}
		}
		return null;
	}

	/** The item in that slot of a place, or null. */
	static String[] findSlot(Session s, String place, int slot) {
		for (String[] f : items(s, place)) {
			if (Integer.parseInt(f[3]) == slot) {
				return f;
			}
		}
		return null;
	}

	/** Its twelve sockets, one digit each (0 none, 1 open, 2..4 holding a gem): the record's last field, none when it has no such field. */
	static String sockets(String[] item) {
		return item.length > 15 ? item[15] : "000000000000";
	}

	static void setSockets(Session s, String[] item, String sockets) {
		synchronized (s.server.world) {
			List<String[]> all = s.server.world.records("item");
			String[] changed = java.util.Arrays.copyOf(item, 16);
			changed[15] = sockets;
			all.set(all.indexOf(item), changed);
		}
	}

	/** 7577, sent at entry: the costs of opening each socket in turn, the value of each cell, the third table and a text (the socket record). */
	static Frame socketTables(GameServer.World w) throws IOException {
		String[] r = w.records("sockets").get(0);
		Frame f = new Frame(7577);
		for (int i = 1; i <= 3; i++) {
			String[] values = r[i].split(",");
			f.writeByte(values.length);
			for (String v : values) {
				f.writeInt(Integer.parseInt(v));
			}
		}
		f.writeUTF(r[4]);
		return f;
	}

	/** Moves an item: into "worn" its slot is its body part; into "bag" the first free slot. */
	static void move(Session s, String[] item, String place) {
		int slot = Integer.parseInt(item[11]);
		if (place.equals("bag")) {
			slot = 0;
			while (findBagSlot(s, slot)) {
				slot++;
			}
		}
		item[2] = place;
		item[3] = String.valueOf(slot);
	}

	static boolean findBagSlot(Session s, int slot) {
		for (String[] f : items(s, "bag")) {
			if (Integer.parseInt(f[3]) == slot) {
				return true;
			}
		}
		return false;
	}

	/** Slots of the hero's bag, sent as the bag table's layout byte (the client's bag size). */
	static final int BAG_SLOTS = 20;

	/** 7425 (worn) or 7426 (bag): b kind 1, u, b layout (7426: the bag size), then the entries as readBasicItem reads them. */
	static Frame table(Session s, int code, String place) throws IOException {
		return itemTable(code, items(s, place));
	}

	static Frame itemTable(int code, List<String[]> list) throws IOException {
		Frame f = new Frame(code);
		f.writeByte(1);
		f.writeUTF("");
		f.writeByte(code == 7426 ? BAG_SLOTS : 0);
		f.writeByte(list.size());
		for (String[] item : list) {
			basicItem(f, item);
		}
		return f;
	}

	/** One item as PacketHandler.readBasicItem reads it (kind 1). */
	static void basicItem(Frame f, String[] item) throws IOException {
		head(f, item);
		f.writeBoolean(false);
		stats(f, item);
	}

	/** One item as PacketHandler.readItemOptional reads it: its stats block, or quality, count 1, description and trade flag. */
	static void optionalItem(Frame f, String[] item, boolean withStats) throws IOException {
		head(f, item);
		if (withStats) {
			stats(f, item);
		} else {
			f.writeByte(Integer.parseInt(item[7]));
			f.writeShort(1);
			f.writeUTF(item[14]);
			f.writeByte(0);
		}
	}

	/** Its slot, id, icon and name, with which every item layout begins. */
	static void head(Frame f, String[] item) throws IOException {
		f.writeByte(Integer.parseInt(item[3]));
		f.writeInt(Integer.parseInt(item[4]));
		f.writeShort(Integer.parseInt(item[5]));
		f.writeUTF(item[6]);
	}

	/** Its kind (1) and stats block, as PacketHandler.readStatsBlock reads them. */
	static void stats(Frame f, String[] item) throws IOException {
		f.writeByte(1);
		// attributes: 1 required level (as the client shifts it), 2 class, 4 the level its page
		// shows, 5 quality, 6 the binding type (1: none), 25 and 26 its attack (least, most); -1 ends
		f.writeByte(1);
		f.writeShort(Integer.parseInt(item[8]) + 591);
		f.writeByte(2);
		f.writeShort(Integer.parseInt(item[9]));
		f.writeByte(4);
		f.writeShort(Integer.parseInt(item[8]));
		f.writeByte(5);
		f.writeShort(Integer.parseInt(item[7]));
		f.writeByte(6);
		f.writeShort(1);
		if (Integer.parseInt(item[12]) > 0) {
			f.writeByte(25);
			f.writeShort(Integer.parseInt(item[12]));
			f.writeByte(26);
			f.writeShort(Integer.parseInt(item[12]));
		}
		f.writeByte(-1);
		f.writeUTF(item[14]);
		f.writeByte(0);
		f.writeByte(0);
		f.writeShort(100);
		f.writeInt(Integer.parseInt(item[10]));
		f.writeUTF("");
		f.writeShort(100); // its wear and the limit of it: not worn down
		f.writeShort(100);
		f.writeByte(12); // its twelve sockets
		for (char c : sockets(item).toCharArray()) {
			f.writeByte(c - '0');
		}
	}

	/** 1025: the hero's figures; attack and defense add the worn items' bonuses. */
	static Frame status(Session s) throws IOException {
		int attack = 0, defense = 0, money = 0, hp = 100, attackDelay = 0;
		synchronized (s.server.world) {
			for (String[] f : s.server.world.records("hero")) {
				if (Integer.parseInt(f[1]) == s.role.id) {
					money = Integer.parseInt(f[2]);
					attack = Integer.parseInt(f[3]);
					defense = Integer.parseInt(f[4]);
					hp = Integer.parseInt(f[5]);
					attackDelay = Integer.parseInt(f[6]);
				}
			}
		}
		for (String[] item : items(s, "worn")) {
			attack += Integer.parseInt(item[12]);
			defense += Integer.parseInt(item[13]);
		}
		int level = s.role.level;
		Frame f = new Frame(1025);
		f.writeInt(level);
		f.writeInt(100 * level);
		f.writeInt(100 * (level + 1));
		f.writeInt(money);
		f.writeInt(hp);
		f.writeInt(hp);
		f.writeInt(50 + level * 5); // the mana (Hero.hp), full
		f.writeInt(50 + level * 5);
		f.writeShort(attack);
		f.writeShort(defense);
		f.writeShort(level);
		f.writeShort(level);
		f.writeShort(level);
		f.writeShort(level);
		for (int i = 0; i < 12; i++) {
			f.writeInt(0);
		}
		for (int i = 0; i < 4; i++) {
			f.writeUTF("0%");
		}
		for (int i = 0; i < 6; i++) {
			f.writeInt(0);
		}
		f.writeUTF("0%");
		f.writeShort(attackDelay);
		f.writeUTF(s.role.name);
		f.writeByte(1);
		f.writeUTF(s.role.name);
		f.writeUTF("");
		f.writeUTF("");
		f.writeUTF(SocialArea.guildName(s.server.world, s.role.id));
		f.writeShort(0);
		f.writeInt(0);
		return f;
	}
}
