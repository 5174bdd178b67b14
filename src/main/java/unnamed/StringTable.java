package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Indexed string table read from a .bin resource at the root of the jar. The file holds a short
 * count followed by that many strings written with writeUTF; entry n is returned by get(n).
 * The tables are built from tools/tables/*.txt by tools/mktables.py.
 */
public class StringTable {
    private String[] entries;

    public StringTable(String name) {
        entries = new String[0];
        try {
            InputStream in = getClass().getResourceAsStream("/" + name);
            DataInputStream data = new DataInputStream(in);
            int count = data.readShort();
            entries = new String[count];
            for (int i = 0; i < count; i++) {
                entries[i] = data.readUTF();
            }
            data.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String get(int index) {
        return entries[index];
    }
}
