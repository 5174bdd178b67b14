package server;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.GameServer.Frame;
import server.GameServer.Session;

/** Part of the stand-in server (see GameServer): the answers for item mall, recharge (answered as unpaid, the card path too), ranking (J27, J28, J29). */
class ShopArea implements Handlers.Area {
	/** Ids of the items bought in the mall (the bag keys items by id). */
	private static int nextItemId = 900000;
	/** Order numbers of the card payments (15110 answers). */
	private static int nextOrder = 1;

	public boolean handle(Session s, short code, DataInputStream in) throws IOException {
		switch (code) {
		case 15109: // item mall: b 1, s code → the goods by tab; b 2, i itemId, b count → buy
			if (in.readByte() == 1) {
				s.send(money(s), mall(s));
			} else {
				buy(s, in.readInt(), in.readByte());
			}
			return true;
		case 15126: // recharge: the product and service lists
			s.send(recharge(s));
			return true;
		case 15110: // a payment request: the product record (b group, u label, u text, u tag, ...) ...
		case 15111: { // ... or with a card number first: the payment service answers unpaid
			if (code == 15111) {
				in.readUTF();
			}
			in.readByte();
			String label = in.readUTF();
			in.readUTF();
			if (in.readUTF().indexOf("card") == -1) {
				s.send(notice(s.server.world.texts.get("unpaid").replace("%s", label)));
				return true;
			}
			in.readUTF(); // a card product: 15110 [u label, i amount, i order, b 0, s 0] for the card form (15120)
			in.readUTF();
			in.readUTF();
			Frame f = new Frame(15110);
			f.writeUTF(label);
			f.writeInt(in.readInt());
			f.writeInt(nextOrder++);
			f.writeByte(0);
			f.writeShort(0);
			s.send(f);
			return true;
		}
		case 15123: { // recharge list (-18) rows 3 and 4: b 1|2 → 15124 the rechargetext record of that kind (panel -26)
			String kind = String.valueOf(in.readByte());
			for (String[] r : s.server.world.records("rechargetext")) {
				if (r[1].equals(kind)) {
					s.send(Handlers.text(15124, r[2]));
				}
			}
			return true;
		}
		case 15120: // the card's number and password (b service, u label, ...): answered unpaid
			in.readByte();
			s.send(notice(s.server.world.texts.get("unpaid").replace("%s", in.readUTF())));
			return true;
		case 19728: { // a ranking page: u mode, s page → s page, b count, [u name, u label, u caption, u hint]
			in.readUTF();
			short page = in.readShort();
			List<String[]> entries = new ArrayList<String[]>();
			for (String[] r : s.server.world.records("rank")) {
				if (Integer.parseInt(r[1]) == page) {
					entries.add(r);
				}
			}
			Frame f = new Frame(19728);
			f.writeShort(page);
			f.writeByte(entries.size());
			for (String[] r : entries) {
				for (int i = 2; i <= 5; i++) {
					f.writeUTF(r[i]);
				}
			}
			s.send(f);
			return true;
		}
		case 19731: { // a ranking entry by name: the entry, its tooltip, then its detail rows
			String name = in.readUTF();
			for (String[] r : s.server.world.records("rank")) {
				if (r[2].equals(name)) {
					List<String[]> rows = new ArrayList<String[]>();
					for (String[] d : s.server.world.records("rankdetail")) {
						if (d[1].equals(name)) {
							rows.add(d);
						}
					}
					Frame f = new Frame(19731);
					for (int i = 2; i <= 6; i++) {
						f.writeUTF(r[i]);
					}
					f.writeShort(rows.size());
					for (String[] d : rows) {
						f.writeUTF(d[2]);
						f.writeUTF(d[3]);
						f.writeUTF(d[4]);
					}
					s.send(f);
				}
			}
			return true;
		}
		case 23041: { // a ranked player's figure: b rank → 23042 b rank, the player as readPlayerShort reads him
			byte rank = in.readByte();
			for (String[] r : s.server.world.records("rankplayer")) {
				if (Integer.parseInt(r[1]) == rank) {
					Frame f = new Frame(23042);
					f.writeByte(rank);
					f.writeUTF(r[2]);
					f.writeShort(Integer.parseInt(r[3]));
					f.writeByte(Integer.parseInt(r[4]));
					f.writeByte(Integer.parseInt(r[5]));
					f.writeByte(Integer.parseInt(r[6]));
					f.writeUTF(r[7]);
					f.writeInt(Integer.parseInt(r[8]));
					f.writeInt(Integer.parseInt(r[9]));
					f.writeInt(Integer.parseInt(r[10]));
					f.writeUTF(r[11]);
					f.writeShort(0); // action
					f.writeShort(0); // main part id, parameter
					f.writeShort(0);
					f.writeByte(0);
					f.writeShort(0); // base part id, parameter
					f.writeShort(0);
					f.writeByte(0);
					f.writeByte(0); // no mount
					s.send(f);
				}
			}
			return true;
		}
		default:
			return false;
		}
	}

	/** 23809 prompt type 0: a plain message on the game screen. */
	static Frame notice(String text) throws IOException {
		Frame f = new Frame(23809);
		f.writeByte(0);
		f.writeUTF(text);
		f.writeByte(0);
		return f;
	}

	/** 15112: the recharge products (product records), then the payment services (payservice records). */
	static Frame recharge(Session s) throws IOException {
		List<String[]> products = s.server.world.records("product");
		List<String[]> services = s.server.world.records("payservice");
		Frame f = new Frame(15112);
		f.writeByte(products.size());
		for (String[] p : products) {
			f.writeByte(Integer.parseInt(p[1]));
			for (int i = 2; i <= 7; i++) {
				f.writeUTF(p[i]);
			}
			f.writeInt(Integer.parseInt(p[8]));
			f.writeUTF(p[9]);
		}
		f.writeByte(services.size());
		for (String[] v : services) {
			f.writeByte(Integer.parseInt(v[1]));
			f.writeUTF(v[2]);
			f.writeByte(Integer.parseInt(v[3]));
			f.writeUTF(v[4]);
			f.writeInt(Integer.parseInt(v[5]));
			f.writeUTF(v[6]);
		}
		return f;
	}

	public void enterMap(Session s) throws IOException {
	}

	/** The hero's mall money record (mallmoney|roleId|amount), made with 0 when missing. */
	static String[] moneyRecord(Session s) {
		List<String[]> list = s.server.world.records("mallmoney");
		synchronized (s.server.world) {
			for (String[] r : list) {
				if (Integer.parseInt(r[1]) == s.role.id) {
					return r;
				}
			}
			String[] r = { "mallmoney", String.valueOf(s.role.id), "0" };
			list.add(r);
			return r;
		}
	}

	/** 15106: the hero's mall money. */
	static Frame money(Session s) throws IOException {
		Frame f = new Frame(15106);
		f.writeInt(Integer.parseInt(moneyRecord(s)[2]));
		return f;
	}

	/** 15109 flag 1: the tabs (malltab records) and each tab's goods (mall records). */
	static Frame mall(Session s) throws IOException {
		List<String[]> tabs = s.server.world.records("malltab");
		List<String[]> goods = s.server.world.records("mall");
		Frame f = new Frame(15109);
		f.writeByte(1);
		f.writeShort(0);
		f.writeByte(tabs.size());
		for (String[] tab : tabs) {
			f.writeByte(Integer.parseInt(tab[1]));
			f.writeUTF(tab[2]);
		}
		f.writeByte(tabs.size());
		f.writeUTF(s.server.world.texts.get("mallTitle"));
		for (String[] tab : tabs) {
			f.writeUTF(tab[2]);
			int n = 0;
			for (String[] g : goods) {
				n += g[1].equals(tab[1]) ? 1 : 0;
			}
			f.writeShort(n);
			for (String[] g : goods) {
				if (g[1].equals(tab[1])) {
					f.writeInt(Integer.parseInt(g[2]));
					f.writeUTF(g[3]);
					f.writeByte(Integer.parseInt(g[4]));
					f.writeShort(Integer.parseInt(g[5]));
					f.writeUTF(g[10]);
					f.writeInt(Integer.parseInt(g[6]));
					f.writeShort(Integer.parseInt(g[7]));
					f.writeByte(Integer.parseInt(g[9]));
					f.writeShort(Integer.parseInt(g[8]));
				}
			}
		}
		return f;
	}

	/**
	 * Buys count of a mall item: its price comes off the hero's mall money (15106 with what is
	 * left), the item goes into the bag (kept as an item record, ItemArea's format, and sent as
	 * 6657 bag, 56, as MapArea.toBag does); too little money gets the refusal text (23809, a plain message).
	 */
	static void buy(Session s, int itemId, byte count) throws IOException {
		GameServer.World w = s.server.world;
		String[] good = null;
		for (String[] g : w.records("mall")) {
			if (Integer.parseInt(g[2]) == itemId) {
				good = g;
			}
		}
		if (good == null) {
			return;
		}
		int cost = Integer.parseInt(good[6]) * Math.max(1, (int) count);
		String[] money = moneyRecord(s);
		String[] item;
		synchronized (w) {
			int left = Integer.parseInt(money[2]);
			if (left < cost) {
				s.send(notice(w.texts.get("mallTooPoor")));
				return;
			}
			money[2] = String.valueOf(left - cost);
			int slot = 0;
			for (boolean taken = true; taken; slot += taken ? 1 : 0) {
				taken = false;
				for (String[] r : w.records("item")) {
					taken |= Integer.parseInt(r[1]) == s.role.id && r[2].equals("bag") && Integer.parseInt(r[3]) == slot;
				}
			}
			item = new String[] { "item", String.valueOf(s.role.id), "bag", String.valueOf(slot),
					String.valueOf(nextItemId++), good[5], good[3], good[4], "1", "0", good[6], "0", "0", "0", good[10] };
			w.records("item").add(item);
		}
		Frame bag = new Frame(6657);
		bag.writeByte(56);
		bag.writeByte(1);
		ItemArea.basicItem(bag, item);
		s.send(money(s), bag);
	}
}
