package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Resource files sent by the server (message 23831), kept in the record store "resources": one
 * record per file, its path written with writeUTF followed by the file's bytes. Paths look like
 * "/<category>/<name>.png". The last files received are also held in memory until released.
 */
public class ResourceStore {
    private static final String STORE = "resources";
    /** Path -> record id of every file in the store. */
    private static Hashtable records;
    /** Path -> record id of files saved but not registered yet. */
    private static Hashtable saved = new Hashtable();
    /** Path -> bytes of the files received and not released yet. */
    private static Hashtable data = new Hashtable();

    private static String normalize(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }

    /** The folder of the path: "states" for "/states/12.png". */
    public static String getCategory(String path) {
        path = normalize(path);
        int end = path.indexOf('/', 1);
        return (end == -1) ? "" : path.substring(1, end);
    }

    /** Writes the file to the record store, replacing an older copy of the same path. */
    public static void save(String path, byte[] bytes) {
        path = normalize(path);
        data.put(path, bytes);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            dos.writeUTF(path);
            dos.write(bytes);
            byte[] record = out.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            Integer id;
            try {
                id = (Integer) getRecords().get(path);
                if (id != null) {
                    store.setRecord(id.intValue(), record, 0, record.length);
                } else {
                    id = new Integer(store.addRecord(record, 0, record.length));
                }
            } finally {
                store.closeRecordStore();
            }
            saved.put(path, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Makes a saved file known to the loaders. */
    public static void register(String path) {
        path = normalize(path);
        Integer id = (Integer) saved.remove(path);
        if (id != null) {
            getRecords().put(path, id);
        }
    }

    /**
     * Which map resource descriptor the file belongs to: { position, 1 } in ImageLoader's primary
     * list, { position, 2 } in its secondary list, matched by the number in the file name; null
     * when none.
     */
    public static int[] getIndex(String path) {
        short id;
        try {
            id = (short) Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.indexOf('.')));
        } catch (Exception e) {
            return null;
        }
        ImageLoader loader = ImageLoader.getInstance();
        for (int i = 0; i < loader.primary.size(); i++) {
            if (((short[]) loader.primary.elementAt(i))[0] == id) {
                return new int[] { i, 1 };
            }
        }
        for (int i = 0; i < loader.secondary.size(); i++) {
            if (((short[]) loader.secondary.elementAt(i))[0] == id) {
                return new int[] { i, 2 };
            }
        }
        return null;
    }

    /** The file of primary descriptor index has arrived: the descriptor is no longer waited for. */
    public static void linkPrimary(int index, String path) {
        ImageLoader.getInstance().primary.removeElementAt(index);
    }

    public static void linkSecondary(int index, String path) {
        ImageLoader.getInstance().secondary.removeElementAt(index);
    }

    /** The stored image "/<category>/<name>.png", or null. */
    public static Image loadImage(String name, String category) {
        return loadImage("/" + category + "/" + name + ".png");
    }

    static Image loadImage(String path) {
        byte[] bytes = (byte[]) data.get(path);
        if (bytes == null && getRecords().containsKey(path)) {
            bytes = read(((Integer) getRecords().get(path)).intValue());
        }
        if (bytes == null) {
            return null;
        }
        try {
            return Image.createImage(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /** Lets go of the in-memory copy; the file stays in the record store. */
    public static void release(String path, int[] index) {
        data.remove(normalize(path));
    }

    private static byte[] read(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            byte[] record = store.getRecord(id);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            int skip = 2 + in.readUnsignedShort();
            byte[] bytes = new byte[record.length - skip];
            System.arraycopy(record, skip, bytes, 0, bytes.length);
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reads the path of every record once. */
    private static Hashtable getRecords() {
        if (records == null) {
            records = new Hashtable();
            try {
                RecordStore store = RecordStore.openRecordStore(STORE, true);
                for (int id = 1; id < store.getNextRecordID(); id++) {
                    try {
                        byte[] record = store.getRecord(id);
                        String path = new DataInputStream(new ByteArrayInputStream(record)).readUTF();
                        records.put(path, new Integer(id));
                    } catch (Exception e) {
                        // deleted record
                    }
                }
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return records;
    }
}
