package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Record 1 of a named RMS record store holds one group of stored settings.
 */
public class ConfigStore {

    /** Returns record 1 of the store, or null when the store or the record does not exist. */
    static byte[] read(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** Replaces record 1 of the store, creating the store and the record when missing. */
    static void write(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stores the "#@#"-joined account record of PacketHandler4 as one UTF string in store "config". */
    public static void writeConfig(String text) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(text);
            write("config", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
