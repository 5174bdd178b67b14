package server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plain stand-in for the game's server, not the real one: it lets the client's code run. It
 * listens on 127.0.0.1 and speaks the client's wire format (README, "Stand-in game server"):
 * requests are [u16 length][s16 code][body]; answers are batches [u16 length][b 0][i version]
 * [b frameCount]([u16 frameLength][s16 code][body])*. Every answer is built from the request and
 * from the data file (world.txt). One process plays both the login and the game server: 751
 * sends the client back to this same address.
 */
public class GameServer {
	private final ServerSocket socket;
	final World world;
	/** The account that chose a server, by the client's address, for its game connection. */
	final Map<InetAddress, String> pendingAccounts = new HashMap<InetAddress, String>();
	private final List<Session> sessions = new ArrayList<Session>();

	public GameServer(int port, String dataFile) throws IOException {
		world = World.load(dataFile);
		socket = new ServerSocket(port, 8, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread("stand-in accept") {
			public void run() {
				acceptLoop();
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
		synchronized (sessions) {
			for (Session s : sessions) {
				s.close();
			}
		}
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Session s = new Session(this, socket.accept());
				synchronized (sessions) {
					sessions.add(s);
				}
				s.start();
			} catch (IOException closed) {
				return;
			}
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7000;
		String data = args.length > 1 ? args[1] : "stubs/server/world.txt";
		GameServer server = new GameServer(port, data);
		System.out.println("stand-in game server on 127.0.0.1:" + server.getPort());
		Thread.sleep(Long.MAX_VALUE);
	}

	/** One client connection: reads requests and answers them. */
	static class Session extends Thread {
		final GameServer server;
		final Socket client;
		final DataInputStream in;
		final OutputStream out;
		String account;
		World.Role role;
		/** The four settings flags the client sent last (1056). */
		byte[] settings;

		Session(GameServer server, Socket client) throws IOException {
			super("stand-in session");
			setDaemon(true);
			this.server = server;
			this.client = client;
			in = new DataInputStream(client.getInputStream());
			out = client.getOutputStream();
			synchronized (server.pendingAccounts) {
				account = server.pendingAccounts.remove(client.getInetAddress());
			}
		}

		void close() {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}

		public void run() {
			try {
				while (true) {
					int length = in.readUnsignedShort();
					byte[] record = new byte[length];
					in.readFully(record);
					DataInputStream request = new DataInputStream(new java.io.ByteArrayInputStream(record));
					short code = request.readShort();
					Handlers.handle(this, code, request);
				}
			} catch (EOFException gone) {
			} catch (IOException gone) {
			}
			close();
		}

		/** Sends one batch with the given frames. */
		synchronized void send(Frame... frames) throws IOException {
			ByteArrayOutputStream batch = new ByteArrayOutputStream();
			DataOutputStream b = new DataOutputStream(batch);
			b.writeByte(0);
			b.writeInt(1);
			b.writeByte(frames.length);
			for (Frame f : frames) {
				byte[] body = f.bytes();
				b.writeShort(body.length);
				b.write(body);
			}
			byte[] all = batch.toByteArray();
			DataOutputStream o = new DataOutputStream(out);
			o.writeShort(all.length);
			o.write(all);
			o.flush();
		}
	}

	/** One message: its code, then its body written by the caller. */
	static class Frame extends DataOutputStream {
		Frame(int code) throws IOException {
			super(new ByteArrayOutputStream());
			writeShort(code);
		}

		byte[] bytes() {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	/** The data file: accounts, servers, roles, maps and texts. */
	static class World {
		final Map<String, String> texts = new HashMap<String, String>();
		final Map<String, String[]> accounts = new HashMap<String, String[]>();
		/** Security data by account: phone, question, answer. */
		final Map<String, String[]> security = new HashMap<String, String[]>();
		final List<String[]> servers = new ArrayList<String[]>();
		final List<Role> roles = new ArrayList<Role>();
		final Map<Integer, MapData> maps = new HashMap<Integer, MapData>();
		/** Every other record of the data file, by its kind (the first field). */
		final Map<String, List<String[]>> records = new HashMap<String, List<String[]>>();
		int nextRoleId = 5000;

		static class Role {
			String account;
			int slot, id, profession, sex, camp, level, mapId, x, y;
			String name;
		}

		static class MapData {
			int id, width, height, startX, startY;
			String name;
			String[] rows;

			boolean walkable(int x, int y) {
				return x >= 0 && y >= 0 && x < width && y < height && rows[y].charAt(x) != '#';
			}
		}

		static World load(String file) throws IOException {
			World w = new World();
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				String line;
				while ((line = r.readLine()) != null) {
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] f = line.split("\\|", -1);
					if (f[0].equals("text")) {
						w.texts.put(f[1], f[2]);
					} else if (f[0].equals("account")) {
						w.accounts.put(f[1], f);
					} else if (f[0].equals("server")) {
						w.servers.add(f);
					} else if (f[0].equals("role")) {
						Role role = new Role();
						role.account = f[1];
						role.slot = Integer.parseInt(f[2]);
						role.id = Integer.parseInt(f[3]);
						role.name = f[4];
						role.profession = Integer.parseInt(f[5]);
						role.sex = Integer.parseInt(f[6]);
						role.camp = Integer.parseInt(f[7]);
						role.level = Integer.parseInt(f[8]);
						role.mapId = Integer.parseInt(f[9]);
						w.roles.add(role);
						w.nextRoleId = Math.max(w.nextRoleId, role.id + 1);
					} else if (f[0].equals("map")) {
						MapData m = new MapData();
						m.id = Integer.parseInt(f[1]);
						m.name = f[2];
						m.width = Integer.parseInt(f[3]);
						m.height = Integer.parseInt(f[4]);
						m.startX = Integer.parseInt(f[5]);
						m.startY = Integer.parseInt(f[6]);
						m.rows = new String[m.height];
						for (int i = 0; i < m.height; i++) {
							m.rows[i] = r.readLine();
						}
						w.maps.put(m.id, m);
					} else {
						w.records(f[0]).add(f);
					}
				}
			} finally {
				r.close();
			}
			return w;
		}

		/** The records of one kind, in the data file's order; the list may be changed. */
		synchronized List<String[]> records(String kind) {
			List<String[]> list = records.get(kind);
			if (list == null) {
				list = new ArrayList<String[]>();
				records.put(kind, list);
			}
			return list;
		}

		synchronized List<Role> rolesOf(String account) {
			List<Role> list = new ArrayList<Role>();
			for (Role role : roles) {
				if (role.account.equals(account)) {
					list.add(role);
				}
			}
			return list;
		}

		synchronized Role role(int id) {
			for (Role role : roles) {
				if (role.id == id) {
					return role;
				}
			}
			return null;
		}
	}
}
