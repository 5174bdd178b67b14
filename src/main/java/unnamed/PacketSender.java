/*
 * Builds and sends the client's outgoing messages. Each public method calls GameContext.openPacket
 * with a numeric code, writes that message's fields into the returned DataOutputStream in a fixed
 * order, and then calls send() on the GameContext instance; three of them call flush() instead.
 * Field widths follow DataOutputStream: writeByte keeps the low 8 bits, writeShort and writeInt
 * put out 2 and 4 big-endian bytes, and writeUTF puts out a 2-byte length followed by modified
 * UTF-8. Five methods first run initialize() once, guarded by the initialized flag. When a builder
 * catches an exception while writing, it prints the stack trace, and except in sendItemRecord it
 * never reaches send(). handleDialogChoice is the one method with real branching: it reads the
 * dialog stack in GameData, the cursor state in ActionController and several lookup tables, then
 * picks which code 11521 builder to call.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps one string table and a static reference to the most recently constructed sender. Because
 * the constructor registers itself there, getInstance() returns null until a sender has been
 * built, and again after clearInstance().
 */
public class PacketSender {

    /**
     * String table loaded from TempFaceDictTwo.bin. Only indices 122 and 123 are read here: 122 is
     * the message shown when mainMenu is null in handleDialogChoice, and 123 is the nickname
     * suffix used in sendPlayerList when the input box is empty.
     */
    private StringTable faceDict;
    private static PacketSender instance;
    /**
     * False until initialize() runs, and nothing in this class sets it back to false. Once it is
     * true, the five guarded send methods skip initialize().
     */
    public boolean initialized;

    /**
     * Each construction replaces the static instance, so with two senders getInstance() returns
     * the later one. The new sender starts with initialized false and connects on its first
     * guarded send.
     */
    public PacketSender() {
        this.faceDict = new StringTable("TempFaceDictTwo.bin");
        this.initialized = false;
        instance = this;
    }

    /**
     * Returns whatever the last constructor stored. It can be null before the first construction
     * or after clearInstance().
     */
    public static PacketSender getInstance() {
        return instance;
    }

    /**
     * Only empties the static slot. The sender object itself keeps its table and its initialized
     * flag.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * The flag is set before connecting, so if connect throws, the guarded sends that follow do
     * not try again. The results of GameContext.getInstance() and new PacketHandler() are both
     * discarded, so only what those calls do on creation matters to the connect that follows.
     */
    private void initialize() {
        this.initialized = true;
        GameContext.getInstance();
        new PacketHandler();
        // The PacketHandler instance and GameContext are created before the connection opens on
        // channel 1 to the login URL.
        GameContext.getInstance().connect((byte) 1, GameConfig.loginUrl);
    }

    /**
     * Message with an empty body: the stream openPacket returns is ignored, and send() goes out
     * carrying only code 5120. No try block is needed because nothing is written, which also shows
     * that openPacket itself declares no checked IOException.
     */
    public void sendAck() {
        GameContext.openPacket((short) 5120);
        GameContext.getInstance().send();
    }

    /**
     * Connects lazily on first use, then sends the text as one writeUTF field. Text whose modified
     * UTF-8 form exceeds 65535 bytes makes writeUTF throw UTFDataFormatException; that is caught
     * and printed, so nothing is sent.
     */
    public void sendText(String text) {
        if (!this.initialized) {
            this.initialize();
        }
        try {
            GameContext.openPacket((short) 663).writeUTF(text);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * Sends no message itself. It passes every entry of GameData.serviceUrls to
     * GameContext.addServiceUrl in array order, with false for all but the last entry and true for
     * the last. With three URLs, indices 0 and 1 get false and index 2 gets true. A null array
     * skips the whole step.
     */
    public void sendItemBatch() {
        if (GameData.getInstance().serviceUrls != null) {
            int length = GameData.getInstance().serviceUrls.length;
            // A non-null array of length 0 skips this loop, and the call below then reads index
            // -1, which throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < length - 1; ++i) {
                GameContext.addServiceUrl(GameData.getInstance().serviceUrls[i], false);
            }
            GameContext.addServiceUrl(GameData.getInstance().serviceUrls[length - 1], true);
        }
    }

    /**
     * Connects lazily, then writes six fields in this order: name, value,
     * GameConfig.clientVersion, connectMode as a 4-byte int, the type byte and
     * GameConfig.phoneNumber. The four strings each carry their own 2-byte length prefix.
     */
    public void sendRequestWithType(String name, String value, byte type) {
        if (!this.initialized) {
            this.initialize();
        }
        try {
            DataOutputStream stream = GameContext.openPacket((short) 610);
            stream.writeUTF(name);
            stream.writeUTF(value);
            stream.writeUTF(GameConfig.clientVersion);
            stream.writeInt(GameConfig.connectMode);
            stream.writeByte(type);
            stream.writeUTF(GameConfig.phoneNumber);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * Email is written first, ahead of name and password, so the order of the parameters is not
     * the order on the wire. The caller's fields are followed by the client version, connectMode
     * and two more strings from GameConfig.
     */
    public void sendRegistration(String name, String password, String email) {
        if (!this.initialized) {
            this.initialize();
        }
        try {
            DataOutputStream stream = GameContext.openPacket((short) 618);
            stream.writeUTF(email);
            stream.writeUTF(name);
            stream.writeUTF(password);
            stream.writeUTF(GameConfig.clientVersion);
            stream.writeInt(GameConfig.connectMode);
            // maxFrames goes out as text, not as a number. Appending it and an empty string to a
            // StringBuffer gives its decimal form, so 30 is sent as the two-character string "30".
            stream.writeUTF(new StringBuffer().append(GameConfig.maxFrames).append("").toString());
            stream.writeUTF(GameConfig.platform);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * Three shorts, 6 bytes in all. This method never checks initialized or connects.
     */
    public void sendShortTriple(final short a, final short b, final short c) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 10754);
            dos.writeShort(a);
            dos.writeShort(b);
            dos.writeShort(c);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * Like sendRegistration, but the order here is name, password, email, with no version or
     * platform fields after them.
     */
    public void sendCredentials(String name, String password, String email) {
        if (!this.initialized) {
            this.initialize();
        }
        try {
            DataOutputStream stream = GameContext.openPacket((short) 614);
            stream.writeUTF(name);
            stream.writeUTF(password);
            stream.writeUTF(email);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * Sends GameConfig.exp as the whole body. writeShort keeps only the low 16 bits of the value.
     */
    public void sendVersion() {
        try {
            GameContext.openPacket((short) 660).writeShort(GameConfig.exp);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * The body starts with d, then name, then a, b and c, then GameConfig.retryCount. So the last
     * byte parameter is written first on the wire.
     */
    public void sendSlotUpdate(String name, byte a, byte b, byte c, byte d) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 619);
            stream.writeByte(d);
            stream.writeUTF(name);
            // Each of a, b and c is sent one higher. The sum is an int and writeByte keeps its low
            // 8 bits, so 0 goes out as 1, 127 as 128 (0x80) and -1 as 0.
            stream.writeByte(a + 1);
            stream.writeByte(b + 1);
            stream.writeByte(c + 1);
            stream.writeByte(GameConfig.retryCount);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * A single 4-byte int body under code 611.
     */
    public void sendInt(final int value) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 611);
            dos.writeInt(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * Sends GameConfig.retryCount as one byte.
     */
    public void sendStatusFlag() {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 10753);
            dos.writeByte(GameConfig.retryCount);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
        // This line is outside the try, so needsRefresh becomes true even when the write fails and
        // nothing is sent.
        GameContext.getInstance().needsRefresh = true;
    }

    /**
     * Catches Exception rather than IOException, so a null WorldMap instance (NullPointerException
     * on layerCount) is also printed instead of reaching the caller. layerCount goes out as a
     * 2-byte short.
     */
    public void sendSelectedId() {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)10777);
            dos.writeShort(WorldMap.getInstance().layerCount);
            GameContext.getInstance().send();
        } catch (Exception ex) {ex.printStackTrace();
        }
    }

    /**
     * Sends count as a 4-byte int. As in sendStatusFlag, needsRefresh is set after the try
     * whatever the outcome.
     */
    public void sendCountAndFlag(final int count) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 620);
            dos.writeInt(count);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
        GameContext.getInstance().needsRefresh = true;
    }

    /**
     * Body is sid as a short followed by the constant byte 2, 3 bytes in all.
     */
    public void sendShort(final short sid) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 615);
            dos.writeShort(sid);
            dos.writeByte(2);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * initialize() runs even when statusEnabled is false, so the first call connects even though
     * it then sends nothing. When the flag is set, the body is GameData.statusText followed by the
     * career byte.
     */
    public void sendByteIfEnabled(byte career) {
        if (!this.initialized) {
            this.initialize();
        }
        if (GameData.statusEnabled) {
            try {
                DataOutputStream stream = GameContext.openPacket((short)662);
                stream.writeUTF(GameData.statusText);
                stream.writeByte(career);
                GameContext.getInstance().send();
            } catch (IOException ex) {ex.printStackTrace();
            }
        }
    }

    /**
     * Layout: a one-byte element count, each element, then type_protection and wall.
     */
    public void sendByteArray(byte[] data, byte type_protection, byte wall) {
        try {
            DataOutputStream stream = GameContext.openPacket((short)1031);
            // The count goes out as one byte. An array of 300 elements is sent with the count 44
            // (300 mod 256), while all 300 elements still follow.
            stream.writeByte((byte) data.length);
            for (int i  = 0; i < data.length; i++) {
                stream.writeByte(data[i]);
            }
            stream.writeByte(type_protection);
            stream.writeByte(wall);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    public void sendItemTrade(final int id, byte type, int target, final byte grade) {
        // A target of 0 is replaced by Hero.instance.targetId, and type is forced to 2, discarding
        // whatever type the caller passed. Any non-zero target keeps both arguments as given.
        if (target == 0) {
            target = Hero.instance.targetId;
            type = 2;
        }
        try {
            // Body: id, type, target and grade, 10 bytes (4+1+4+1).
            final DataOutputStream dos = GameContext.openPacket((short)3585);
            dos.writeInt(id);
            dos.writeByte(type);
            dos.writeInt(target);
            dos.writeByte(grade);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * One type byte and a 4-byte value, 5 bytes.
     */
    public void sendTypedValue(final byte type, final int value) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)7169);
            dos.writeByte(type);
            dos.writeInt(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    public void sendNamedCommand(final String name, final byte type, final String option) {
        // serviceLabel is cleared before the packet is built, so it is null afterwards even if the
        // write fails.
        GameData.getInstance().serviceLabel = null;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7681);
            dos.writeByte(type);
            // The option string is present only for type 0. For any other type, name comes
            // straight after the type byte.
            if (type == 0) {
                dos.writeUTF(option);
            }
            dos.writeUTF(name);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * Type 1 gives a body of one byte. Every other type adds value and id, 6 bytes in all (1+1+4).
     */
    public void sendFlaggedValue(final byte type, final byte value, final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7427);
            dos.writeByte(type);
            if (type != 1) {
                dos.writeByte(value);
                dos.writeInt(id);
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * id, type and value, 9 bytes.
     */
    public void sendIdTypedValue(final int id, final byte type, final int value) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7445);
            dos.writeInt(id);
            dos.writeByte(type);
            dos.writeInt(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * Same layout as sendFlaggedValue, sent under code 7430.
     */
    public void sendOptionalValueB(final byte type, final byte value, final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7430);
            dos.writeByte(type);
            if (type != 1) {
                dos.writeByte(value);
                dos.writeInt(id);
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * Same layout as sendFlaggedValue, sent under code 7429.
     */
    public void sendOptionalValueC(final byte type, final byte value, final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7429);
            dos.writeByte(type);
            if (type != 1) {
                dos.writeByte(value);
                dos.writeInt(id);
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * The first byte chooses the layout. Type 1 sends that byte alone, type 2 the long form below,
     * and any other type value and id.
     */
    public void sendMoveAmounts(final byte type, final byte value, final int id, final int count, final byte type2) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7444);
            dos.writeByte(type);
            // For type 2, id and count are also logged as decimal strings. With type 2, value 3,
            // id 500, count 4 and type2 0, the body is 2, 3, 500, 120, 4, which is 14 bytes. A
            // non-zero type2 adds one more byte.
            if (type == 2) {
                dos.writeByte(value);
                dos.writeInt(id);
                Logger.getInstance().log(new StringBuffer().append("").append(id).toString());
                dos.writeInt(120);
                dos.writeInt(count);
                Logger.getInstance().log(new StringBuffer().append("").append(count).toString());
                if (type2 != 0) {
                    dos.writeByte(type2);
                }
            } else if (type != 1) {
                dos.writeByte(value);
                dos.writeInt(id);
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * Same layout as sendFlaggedValue, sent under code 7426.
     */
    public void sendOptionalValueD(final byte type, final byte value, final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7426);
            dos.writeByte(type);
            if (type != 1) {
                dos.writeByte(value);
                dos.writeInt(id);
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * The sku byte picks the rest of the body. Skus 1, 3 and 6 add sid as a short; sku 5 adds
     * careerCode; sku 8 adds sid and petId, 7 bytes in all. Any other sku sends the sku byte
     * alone.
     */
    public void sendConditionalValue(final byte sku, final short sid, final byte careerCode, final int petId) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 10784);
            dos.writeByte(sku);
            if (sku == 1 || sku == 3 || sku == 6) {
                dos.writeShort(sid);
            }
            else if (sku == 5) {
                dos.writeByte(careerCode);
            }
            else if (sku == 8) {
                dos.writeShort(sid);
                dos.writeInt(petId);
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    public void sendMapRequest(final byte kind, final short mapId, final byte value, final int id) {
        try {
            // Shares code 10784 with sendConditionalValue, but here the fields do not depend on
            // kind. kind, mapId, value and id are always written, 8 bytes (1+2+1+4).
            final DataOutputStream dos = GameContext.openPacket((short) 10784);
            dos.writeByte(kind);
            dos.writeShort(mapId);
            dos.writeByte(value);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body under code 1027.
     */
    public void sendNextRequest() {
        GameContext.openPacket((short) 1027);
        GameContext.getInstance().send();
    }

    /**
     * Fixed one-byte body, the constant 50.
     */
    public void sendModeCode() {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)7477);
            dos.writeByte(50);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * type, value, id and count, 10 bytes.
     */
    public void sendTypePair(final byte type, final byte value, final int id, final int count) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 1040);
            dos.writeByte(type);
            dos.writeByte(value);
            dos.writeInt(id);
            dos.writeInt(count);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * type, id and value, 6 bytes.
     */
    public void sendTypeIdFlag(final byte type, final int id, final byte value) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 1043);
            dos.writeByte(type);
            dos.writeInt(id);
            dos.writeByte(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }

    /**
     * id then value, 5 bytes.
     */
    public void sendIdFlag(final int id, final byte value) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 1048);
            dos.writeInt(id);
            dos.writeByte(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses code 11521 like the builders below, with id and then a zero byte. Unlike them, it
     * leaves GameHud.x untouched.
     */
    public void sendIdAndZero(final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(0);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Always passes select true, so GameHud.x takes value before the send.
     */
    public void sendTradeRequest(final int id, final byte type, final int value) {
        this.sendWithSelection(id, type, value, true);
    }

    /**
     * When select is true, GameHud.x is set before the packet is built, so it changes even if the
     * write then fails. The body is id, type and value, 9 bytes.
     */
    public void sendWithSelection(final int id, final byte type, final int value, final boolean select) {
        if (select) {
            GameHud.getInstance().x = value;
        }
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(type);
            dos.writeInt(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like every code 11521 builder that follows, it stores drink in GameHud.x first, then writes
     * id, target and drink before its own extra fields in parameter order. This one adds only the
     * quest byte, 10 bytes in all.
     */
    public void sendItemSelection(final int id, final byte target, final int drink, final byte quest) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeByte(quest);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds quest and a 4-byte grade after the common three fields, 14 bytes.
     */
    public void sendItemQuantity(final int id, final byte target, final int drink, final byte quest, final int grade) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeByte(quest);
            dos.writeInt(grade);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds quest, slot and grade, 15 bytes (4+1+4+1+1+4).
     */
    public void sendItemDetail(final int id, final byte target, final int drink, final byte quest, final byte slot, final int grade) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeByte(quest);
            dos.writeByte(slot);
            dos.writeInt(grade);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Here the fourth field is a 4-byte int rather than a quest byte, 13 bytes in all.
     */
    public void sendItemValue(final int id, final byte target, final int drink, final int quest) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeInt(quest);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendItemNames(final int id, final byte target, final int drink, final String[] vipLabels) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            // With null labels the body stops after drink, with no count byte. Otherwise a
            // one-byte count comes before the strings, so 256 labels would be counted as 0 while
            // all 256 strings are still written.
            if (vipLabels != null) {
                dos.writeByte(vipLabels.length);
                for (int i = 0; i < vipLabels.length; ++i) {
                    dos.writeUTF(vipLabels[i]);
                }
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds quest, grade and a 2-byte pet, 16 bytes.
     */
    public void sendItemShort(final int id, final byte target, final int drink, final byte quest, final int grade, final short pet) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeByte(quest);
            dos.writeInt(grade);
            dos.writeShort(pet);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds quest, slot and three ints, 23 bytes (4+1+4+1+1+4+4+4).
     */
    public void sendItemTriple(final int id, final byte target, final int drink, final byte quest, final byte slot, final int grade, final int pet, final int arenaId) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeByte(quest);
            dos.writeByte(slot);
            dos.writeInt(grade);
            dos.writeInt(pet);
            dos.writeInt(arenaId);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The same numeric fields as sendItemTwoInts, followed by three strings. writeUTF throws
     * NullPointerException on a null string, and that is not caught by the IOException handler.
     */
    public void sendItemStrings(final int id, final byte target, final int drink, final byte quest, final byte slot, final int grade, final int pet, final String s, final String email, final String arenaName) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeByte(quest);
            dos.writeByte(slot);
            dos.writeInt(grade);
            dos.writeInt(pet);
            dos.writeUTF(s);
            dos.writeUTF(email);
            dos.writeUTF(arenaName);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * note1 is written directly, but note2 and note3 go through StringBuffer.append first. So a
     * null note2 or note3 is sent as the text "null", while a null note1 makes writeUTF throw
     * NullPointerException.
     */
    public void sendItemNotes(final int id, final byte target, final int drink, final byte npcId, final int grade, final String note1, final String note2, final String note3) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeByte(npcId);
            dos.writeInt(grade);
            dos.writeUTF(note1);
            dos.writeUTF(new StringBuffer().append(note2).append("").toString());
            dos.writeUTF(new StringBuffer().append(note3).append("").toString());
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds quest and a string after the common three fields.
     */
    public void sendItemText(final int id, final byte target, final int drink, final byte quest, final String text) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeByte(quest);
            dos.writeUTF(text);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds quest, slot and two ints, 19 bytes. This is the builder used by the type 13 cases and
     * by the default path of the priceTable branch in handleDialogChoice.
     */
    public void sendItemTwoInts(final int id, final byte target, final int drink, final byte quest, final byte slot, final int grade, final int pet) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeByte(quest);
            dos.writeByte(slot);
            dos.writeInt(grade);
            dos.writeInt(pet);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds only a string after the common three fields.
     */
    public void sendItemSingleText(final int id, final byte target, final int drink, final String text) {
        GameHud.getInstance().x = drink;
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11521);
            dos.writeInt(id);
            dos.writeByte(target);
            dos.writeInt(drink);
            dos.writeUTF(text);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // Either opens the next option dialog of the current entry or sends the chosen action
    public void handleDialogChoice(short row, short column, int count) {
        // choice is row plus column narrowed to a byte. It indexes both entry.actions and
        // entry.optionIcons and is also sent as a field; row 2 and column 1 give 3.
        byte choice = (byte) (row + column);
        // The dialog stack is GameData.itemList, with the current entry on top. An empty list
        // makes elementAt(-1) throw, so this method must only run while at least one entry is on
        // the stack.
        byte depth = (byte) GameData.getInstance().itemList.size();
        // The selected item id, narrowed to a byte, is the key into priceTable below and is handed
        // back to selectEntry afterwards.
        byte slot = (byte) ActionController.getInstance().getSelectedItemId();
        ActionEntry entry = (ActionEntry) GameData.getInstance().itemList.elementAt(depth - 1);
        // Row and column are written back into the entry before any branch runs, so an entry that
        // stays on the stack keeps the cursor position that was chosen.
        entry.row = (byte) row;
        entry.column = (byte) column;
        // Cleared on every call. Only the types 1 to 9 branch below sets it back to true.
        ActionController.getInstance().dialogPending = false;
        // While the chosen row still has action texts left at optionIndex, each call opens the
        // next one and sends nothing. With two actions for this choice and optionIndex at 0, the
        // first call opens action 0, the second opens action 1, and the third finds optionIndex 2
        // past the end and falls through to the branches below.
        if (entry.actions != null && entry.actions[choice] != null && GameData.getInstance().optionIndex < entry.actions[choice].length) {
            String text = entry.actions[choice][GameData.getInstance().optionIndex].text;
            byte action = entry.actions[choice][GameData.getInstance().optionIndex].action;
            // count is kept in pendingCount so that the later sendItemTriple can send the amount
            // chosen at this step. A kept 0 is sent as 1.
            GameData.getInstance().pendingCount = count;
            ActionController.getInstance().openMessage(text, 0, (short) choice, action, 0);
            GameData.getInstance().optionIndex++;
        } else if (entry.type > 0 && entry.type < 10) {
            // Decremented without a lower bound, so from 0 it becomes -1.
            GameData.getInstance().optionIndex--;
            ActionController.getInstance().dialogValue = entry.value;
            ActionController.getInstance().dialogFirstArg = entry.firstValue;
            ActionController.getInstance().dialogSecondArg = entry.secondValue;
            ActionController.getInstance().dialogType = entry.type;
            ActionController.getInstance().dialogPending = true;
            ActionController.getInstance().openMessage(entry.title, 0, (short) choice, entry.type, 0);
            GameData.getInstance().itemList.removeElementAt(depth - 1);
        } else {
            // On the bottom entry (depth 1) the value comes from the entry's optionIds at the
            // cursor index; deeper entries carry their own value. With optionIds {40, 41, 42} and
            // the cursor on index 2, value is 42.
            int value = depth == 1 ? entry.optionIds[ActionController.getInstance().getCursorIndex()] : entry.value;
            byte type = entry.type;
            // Without the NPC talked to (mainMenu) nothing is sent. Lookup string 122 is shown and
            // the view switches to 3.
            if (GameData.getInstance().mainMenu != null) {
                int targetId = GameData.getInstance().mainMenu.roleId;
                // A non-null priceTable takes precedence over every entry.type test below.
                // Whatever the type, one of three builders is then chosen from entry.actions and
                // optionIndex.
                if (GameData.getInstance().priceTable != null) {
                    // slot must be a key of priceTable. A missing key returns null and the field
                    // read throws NullPointerException. The same entry is looked up twice, once
                    // for value (sent as the price) and once for tier (sent as the slot byte).
                    int price = ((ItemData) GameData.getInstance().priceTable.get(new Integer(slot))).value;
                    byte tier = (byte) ((ItemData) GameData.getInstance().priceTable.get(new Integer(slot))).tier;
                    // With no actions the 15-byte detail form is sent. With actions and
                    // optionIndex above 1, which needs the action branch to have run at least
                    // twice from 0, the triple form is sent and the index resets. Otherwise the
                    // two-ints form carries this call's count.
                    if (entry.actions == null) {
                        sendItemDetail(targetId, type, value, choice, tier, price);
                    } else if (GameData.getInstance().optionIndex > 1) {
                        // The last two ints are the kept count and this call's count. pendingCount
                        // 0 with count 5 sends 1 and 5; pendingCount 3 with count 5 sends 3 and 5.
                        sendItemTriple(targetId, type, value, choice, tier, price, GameData.getInstance().pendingCount == 0 ? 1 : GameData.getInstance().pendingCount, count);
                        GameData.getInstance().optionIndex = 0;
                    } else {
                        sendItemTwoInts(targetId, type, value, choice, tier, price, count);
                    }
                    // After any of the three sends, the screen is marked busy, the dialog closes
                    // and priceTable is selected again at the same slot.
                    ScreenManager.getInstance().setBusy(true);
                    ActionController.getInstance().closeDialog();
                    ActionController.getInstance().selectEntry(GameData.getInstance().priceTable, slot);
                } else if (entry.type == 10) {
                    GameData.getInstance().waiting = false;
                    GameData.getInstance().timeout = 4000;
                    GameData.getInstance().pendingResult = entry.optionIcons[choice];
                    ScreenManager.getInstance().setBusy(true);
                    sendTradeRequest(targetId, type, value);
                } else if (entry.type != 11 && entry.type != 14) {
                    if (entry.type == 16) {
                        ScreenManager.getInstance().setBusy(true);
                        // Type 16 sends the ItemData value at the cursor in GameData.listItems as
                        // grade, and GameData.listCount as the trailing short.
                        sendItemShort(targetId, type, value, choice, ((ItemData) GameData.getInstance().listItems.elementAt(ActionController.getInstance().getCursorIndex())).value, GameData.getInstance().listCount);
                    } else if (entry.type != 15) {
                        // -12 and 12 both send a SkillEntry id as grade, but -12 reads it from
                        // ActionController.itemList and 12 from GameData.listItems, both at the
                        // cursor index. Type 17 reads a GoodsEntry from GameData.listItems
                        // instead.
                        if (entry.type == -12) {
                            ScreenManager.getInstance().setBusy(true);
                            sendItemQuantity(targetId, type, value, choice, ((SkillEntry) ActionController.getInstance().itemList.elementAt(ActionController.getInstance().getCursorIndex())).id);
                        } else if (entry.type == 12) {
                            ScreenManager.getInstance().setBusy(true);
                            sendItemQuantity(targetId, type, value, choice, ((SkillEntry) GameData.getInstance().listItems.elementAt(ActionController.getInstance().getCursorIndex())).id);
                        } else if (entry.type == 17) {
                            ScreenManager.getInstance().setBusy(true);
                            sendItemQuantity(targetId, type, value, choice, ((GoodsEntry) GameData.getInstance().listItems.elementAt(ActionController.getInstance().getCursorIndex())).id);
                        } else if (entry.type == 13) {
                            ScreenManager.getInstance().setBusy(true);
                            // Here the type byte on the wire is GameConfig.cursorIndex, not
                            // entry.type. Each case sends the selected key as the slot byte.
                            switch (GameConfig.cursorIndex) {
                                case 2:
                                    {
                                        // Case 2 looks the price up on two levels: categoryPrices
                                        // by the selected category, then that table by the item
                                        // key. A missing category or a missing key leaves the
                                        // price at 0 instead of failing.
                                        byte category = GameData.getInstance().categoryMenu.getSelected();
                                        Hashtable hashtable = (Hashtable) GameData.getInstance().categoryPrices.get(new Integer(category));
                                        byte key = GameData.getInstance().itemMenu.getSelectedKey();
                                        int itemPrice = 0;
                                        if (hashtable != null && hashtable.containsKey(new Integer(key))) {
                                            itemPrice = ((ItemData) hashtable.get(new Integer(key))).value;
                                        }
                                        // Any count above 1 forces the choice byte to 1, whatever
                                        // row and column were picked. A count of 1 or less keeps
                                        // row plus column.
                                        if (count > 1) {
                                            choice = 1;
                                        }
                                        sendItemTwoInts(targetId, GameConfig.cursorIndex, value, choice, (byte) key, itemPrice, count);
                                        break;
                                    }
                                case 3:
                                    {
                                        // Case 3 takes a category name from descList at
                                        // ActionController.cursor's selection and uses loadTable's
                                        // entry under that name as the price table, keyed by
                                        // mainRegion's selected id.
                                        String categoryName = GameData.getInstance().descList[ActionController.getInstance().cursor.getSelected()];
                                        Hashtable hashtable = (Hashtable) GameData.getInstance().loadTable.get(categoryName);
                                        byte key = GameData.getInstance().mainRegion.getSelectedId();
                                        int itemPrice = 0;
                                        if (hashtable != null && hashtable.containsKey(new Integer(key))) {
                                            itemPrice = ((ItemData) hashtable.get(new Integer(key))).value;
                                        }
                                        if (count > 1) {
                                            choice = 1;
                                        }
                                        sendItemTwoInts(targetId, GameConfig.cursorIndex, value, choice, (byte) key, itemPrice, count);
                                        break;
                                    }
                                case 10:
                                    {
                                        // Case 10 uses the single flat configTable, keyed by
                                        // focusRegion's selected id, with no category step.
                                        byte key = GameData.getInstance().focusRegion.getSelectedId();
                                        int itemPrice = 0;
                                        if (GameData.getInstance().configTable != null && GameData.getInstance().configTable.containsKey(new Integer(key))) {
                                            itemPrice = ((ItemData) GameData.getInstance().configTable.get(new Integer(key))).value;
                                        }
                                        if (count > 1) {
                                            choice = 1;
                                        }
                                        sendItemTwoInts(targetId, GameConfig.cursorIndex, value, choice, (byte) key, itemPrice, count);
                                        break;
                                    }
                                // Cases 21 to 25 use the same lookup as case 3. The type byte on
                                // the wire still tells which of them was active.
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                    {
                                        String categoryName = GameData.getInstance().descList[ActionController.getInstance().cursor.getSelected()];
                                        Hashtable hashtable = (Hashtable) GameData.getInstance().loadTable.get(categoryName);
                                        byte key = GameData.getInstance().mainRegion.getSelectedId();
                                        int itemPrice = 0;
                                        if (hashtable != null && hashtable.containsKey(new Integer(key))) {
                                            itemPrice = ((ItemData) hashtable.get(new Integer(key))).value;
                                        }
                                        if (count > 1) {
                                            choice = 1;
                                        }
                                        sendItemTwoInts(targetId, GameConfig.cursorIndex, value, choice, (byte) key, itemPrice, count);
                                        break;
                                    }
                                // Any other cursorIndex sends nothing, yet the view still switches
                                // to 7 and the soft keys are still set below.
                                default:
                                    break;
                            }
                            // Both steps run for every cursorIndex, after the send if there was
                            // one. On this path the dialog is not closed with closeDialog.
                            ScreenManager.getInstance().switchTo(7);
                            ActionController.getInstance().setSoftKeys(1, 4, 2);
                        }
                    }
                } else {
                    // Types 11 and 14 send only choice after the common three fields, 10 bytes.
                    ScreenManager.getInstance().setBusy(true);
                    sendItemSelection(targetId, type, value, choice);
                }
            } else {
                ScreenManager.getInstance().showMessage(this.faceDict.get(122));
                ScreenManager.getInstance().switchTo(3);
            }
        }
    }

    /**
     * A single 4-byte id under code 7434.
     */
    public void sendActionId(int id) {
        try {
            GameContext.openPacket((short) 7434).writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A single 4-byte id under code 11524. The next two methods send the same body under 11537 and
     * 11525.
     */
    public void sendEntryId(int id) {
        try {
            GameContext.openPacket((short) 11524).writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendEntryQuery(int id) {
        try {
            GameContext.openPacket((short) 11537).writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendEntrySelect(int id) {
        try {
            GameContext.openPacket((short) 11525).writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body under code 1030.
     */
    public void sendListRequest() {
        GameContext.openPacket((short) 1030);
        GameContext.getInstance().send();
    }

    /**
     * type byte then id, 5 bytes.
     */
    public void sendMailAction(byte type, int id) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 3841);
            stream.writeByte(type);
            stream.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Code 3073 always starts with a sub-command byte. This method and the next four use 1 (name),
     * the caller's type (with id), 8 (nothing else), 2 (type and player name) and 6 (id and type).
     */
    public void sendSearchName(String name) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 3073);
            stream.writeByte(1);
            stream.writeUTF(name);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendSearchAction(byte type, int id) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 3073);
            stream.writeByte(type);
            stream.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Body is the sub-command byte 8 alone.
     */
    public void sendSearchRefresh() {
        try {
            GameContext.openPacket((short) 3073).writeByte(8);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The name sent is GameData.playerName, read at call time, not passed in.
     */
    public void sendSearchSelection(byte type) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 3073);
            stream.writeByte(2);
            stream.writeByte(type);
            stream.writeUTF(GameData.getInstance().playerName);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Type 1 sends the id; every other type sends the name instead, so only one of the two is ever
     * present.
     */
    public void sendIdOrName(byte type, int id, String name) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 1045);
            stream.writeByte(type);
            if (type == 1) {
                stream.writeInt(id);
            } else {
                stream.writeUTF(name);
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A single string under code 1047.
     */
    public void sendName(String name) {
        try {
            GameContext.openPacket((short) 1047).writeUTF(name);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each int is written as one byte, keeping its low 8 bits, so 260 goes out as 4. The body is
     * always 4 bytes.
     */
    public void sendFourBytes(int first, int second, int third, int fourth) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 1056);
            stream.writeByte(first);
            stream.writeByte(second);
            stream.writeByte(third);
            stream.writeByte(fourth);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-command 6, then id and type, 6 bytes.
     */
    public void sendSearchChoice(int id, byte type) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 3073);
            stream.writeByte(6);
            stream.writeInt(id);
            stream.writeByte(type);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body under code 1042, finished with flush() rather than send().
     */
    public void sendFlushRequest() {
        GameContext.openPacket((short) 1042);
        GameContext.getInstance().flush();
    }

    /**
     * Empty body under code 10756.
     */
    public void sendRefreshRequest() {
        GameContext.openPacket((short) 10756);
        GameContext.getInstance().send();
    }

    /**
     * Code 23811 starts with a sub-command byte. Here the caller picks it; the builders below fix
     * it at 9, 3, 4, 11 and 2, and all of them except sub-command 3 put GameData.groupId right
     * after it.
     */
    public void sendGroupAction(byte type, int id) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 23811);
            stream.writeByte(type);
            stream.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendGroupQuery() {
        // openPacket can sit outside the try because it throws no checked exception. Only the
        // writes and send are guarded.
        DataOutputStream stream = GameContext.openPacket((short) 23811);
        try {
            stream.writeByte(9);
            stream.writeInt(GameData.getInstance().groupId);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-command 3 carries the caller's id rather than groupId, followed by type, 6 bytes.
     */
    public void sendGroupMember(int id, byte type) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 23811);
            stream.writeByte(3);
            stream.writeInt(id);
            stream.writeByte(type);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-command 4 with groupId, type, id and the two coordinates as shorts, 14 bytes.
     */
    public void sendGroupPosition(byte type, int id, short x, short y) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 23811);
            stream.writeByte(4);
            stream.writeInt(GameData.getInstance().groupId);
            stream.writeByte(type);
            stream.writeInt(id);
            stream.writeShort(x);
            stream.writeShort(y);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * value is written before id, the reverse of the parameter list. The body is 11 bytes.
     */
    public void sendGroupShortValue(int id, short value) {
        DataOutputStream stream = GameContext.openPacket((short) 23811);
        try {
            stream.writeByte(11);
            stream.writeInt(GameData.getInstance().groupId);
            stream.writeShort(value);
            stream.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-command 2 with groupId and then the invited id, 9 bytes.
     */
    public void sendGroupInvite(int id) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 23811);
            stream.writeByte(2);
            stream.writeInt(GameData.getInstance().groupId);
            stream.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Code 2561 also starts with a sub-command byte. This method uses 2 with a name,
     * sendContactAction takes the caller's type, and sendContactPosition uses 6.
     */
    public void sendContactName(String name) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 2561);
            stream.writeByte(2);
            stream.writeUTF(name);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendContactAction(byte type, byte value, int id) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 2561);
            stream.writeByte(type);
            switch (type) {
                case 1:
                    // Sub-command 1 also resets Hero.instance.contactIndex to -1 before writing,
                    // so the reset stands even if the write then fails.
                    Hero.instance.contactIndex = -1;
                    stream.writeByte(value);
                    break;
                case 3:
                    stream.writeInt(id);
                    break;
                case 4:
                    stream.writeByte(value);
                    stream.writeInt(id);
                    break;
                // Types other than 1, 3 and 4 send the type byte alone; type 2 here gives one
                // byte, unlike sendContactName, which follows 2 with a name.
                default:
                    break;
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-command 6 with the caller's type byte and two ints, 10 bytes in all.
     */
    public void sendContactPosition(byte type) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 2561);
            stream.writeByte(6);
            stream.writeByte(type);
            // The gold and level stored from the 2565 invitation are sent as full ints.
            stream.writeInt(GameData.getInstance().goldAmount);
            stream.writeInt(GameData.getInstance().levelCount);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body under code 23814.
     */
    public void sendGroupListRequest() {
        GameContext.openPacket((short) 23814);
        GameContext.getInstance().send();
    }

    /**
     * Three strings, each with its own length prefix.
     */
    public void sendThreeStrings(String first, String second, String third) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 23815);
            stream.writeUTF(first);
            stream.writeUTF(second);
            stream.writeUTF(third);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * name then a 2-byte value.
     */
    public void sendNameWithShort(String name, short value) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 19728);
            stream.writeUTF(name);
            stream.writeShort(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A single string under code 19731.
     */
    public void sendLookupName(String name) {
        try {
            GameContext.openPacket((short) 19731).writeUTF(name);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Three strings, then a 2-byte value.
     */
    public void sendStringsWithShort(String first, String second, String third, short value) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 19729);
            stream.writeUTF(first);
            stream.writeUTF(second);
            stream.writeUTF(third);
            stream.writeShort(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type then id, 5 bytes.
     */
    public void sendGroupTypedValue(byte type, int id) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 23816);
            stream.writeByte(type);
            stream.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A single 4-byte id under code 7441.
     */
    public void sendConfirmId(int id) {
        try {
            GameContext.openPacket((short) 7441).writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendBytePairText(byte type, byte value, String text) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 24321);
            stream.writeByte(type);
            stream.writeByte(value);
            // For type 1 the body is just the two bytes; any other type appends the text.
            if (type != 1) {
                stream.writeUTF(text);
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * id as a short, then value, 3 bytes.
     */
    public void sendShortByte(short id, byte value) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 7446);
            stream.writeShort(id);
            stream.writeByte(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type is written before id, the reverse of the parameter order.
     */
    public void sendIdWithByte(int id, byte type) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 24833);
            stream.writeByte(type);
            stream.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two bytes under code 7447.
     */
    public void sendBytePair(byte first, byte second) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 7447);
            stream.writeByte(first);
            stream.writeByte(second);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mode 1 and mode 3 both add id and value, mode 2 adds only value, and any other mode sends
     * just type and mode. The three tests are separate, but one mode value can match only one of
     * them.
     */
    public void sendModeOptions(byte type, byte mode, int id, byte value) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 7456);
            stream.writeByte(type);
            stream.writeByte(mode);
            if (mode == 1) {
                stream.writeInt(id);
                stream.writeByte(value);
            }
            if (mode == 2) {
                stream.writeByte(value);
            }
            if (mode == 3) {
                stream.writeInt(id);
                stream.writeByte(value);
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fixed one-byte body, the constant 0.
     */
    public void sendZeroFlag() {
        try {
            GameContext.openPacket((short) 7577).writeByte(0);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendPetCommand(byte command, int id) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 14849);
            stream.writeByte(command);
            // The int field is always present: commands 1, 8, 10 and 11 send 0 in place of id.
            // Command 5 appends a zero byte. Command 9 with id 77 gives 9, 77, petX, petY, 0,
            // which is 11 bytes (1+4+2+2+2), and logs both coordinates.
            if (command != 1 && command != 8 && command != 10 && command != 11) {
                stream.writeInt(id);
            } else {
                stream.writeInt(0);
            }
            if (command == 5) {
                stream.writeByte(0);
            }
            if (command == 9) {
                stream.writeShort(GameConfig.petX);
                stream.writeShort(GameConfig.petY);
                stream.writeShort(0);
                Logger.getInstance().log(new StringBuffer().append("pet_x:").append(GameConfig.petX).toString());
                Logger.getInstance().log(new StringBuffer().append("pet_y:").append(GameConfig.petY).toString());
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Code 11266 starts with a sub-command byte. This builder and the ones below use 2, 3, 4, 7, 8
     * and 5, and sendListingCommand takes any byte; sub-command 2 here carries the slot, 2 bytes.
     */
    public void sendListingSlot(byte slot) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 11266);
            stream.writeByte(2);
            stream.writeByte(slot);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-command 3 followed by the slot byte; the body is 2 bytes.
     */
    public void sendListingRemove(byte slot, int id) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 11266);
            stream.writeByte(3);
            stream.writeByte(slot);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-command 4, the slot, then value as a 4-byte int, 6 bytes.
     */
    public void sendListingValue(byte slot, int id, int value) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 11266);
            stream.writeByte(4);
            stream.writeByte(slot);
            stream.writeInt(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The body is the command byte alone.
     */
    public void sendListingCommand(byte command) {
        try {
            GameContext.openPacket((short) 11266).writeByte(command);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-command 7 followed by a role id, 5 bytes. dialogState must be non-null, or the field
     * read throws NullPointerException, which the IOException handler does not catch.
     */
    public void sendListingOpen() {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 11266);
            stream.writeByte(7);
            // The player chosen on the map (dialogState) is the one whose listing is opened.
            stream.writeInt(GameData.getInstance().dialogState.roleId);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sub-command 8, the role id from dialogState, the slot and count, 10 bytes.
     */
    public void sendListingBuy(byte slot, int count) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 11266);
            stream.writeByte(8);
            stream.writeInt(GameData.getInstance().dialogState.roleId);
            stream.writeByte(slot);
            stream.writeInt(count);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendPlayerList() {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)11266);
            dos.writeByte(5);
            String nickName;
            // An empty input box falls back to the hero's role name followed by string 123 of the
            // table. Any non-empty input is sent as typed.
            if (ActionController.getInstance().inputText.equals("")) {
                nickName = new StringBuffer().append(Hero.instance.roleName).append(
                    this.faceDict.get(123)
                ).toString();
            }
            else {
                nickName = ActionController.getInstance().inputText;
            }
            dos.writeUTF(nickName);
            // The byte after the nickname is ActionController's serviceLabel, not GameData's.
            dos.writeByte(ActionController.getInstance().serviceLabel);
            // Dump all items that are equipped
            for (final Enumeration enumeration = GameData.getInstance().hintTable.elements(); enumeration.hasMoreElements();) {
                ItemData itemData = (ItemData) enumeration.nextElement();
                // No record count is written, so the equipped records simply run to the end of the
                // body, 12 bytes each. Hashtable enumeration has no defined order, so the records
                // are not sorted by slot.
                if (itemData.equipped) {
                    dos.writeByte(itemData.slot);
                    dos.writeByte(itemData.kind);
                    dos.writeInt(itemData.value);
                    dos.writeByte(itemData.grade);
                    dos.writeByte(itemData.tier);
                    dos.writeInt(itemData.count);
                }
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Types 3 and 4 add id; every other type sends the type byte alone.
     */
    public void sendConditionalId(byte type, int id) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 11297);
            stream.writeByte(type);
            if (type == 4 || type == 3) {
                stream.writeInt(id);
            }
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type then id, 5 bytes, under code 11298.
     */
    public void sendTypedId(byte type, int id) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 11298);
            stream.writeByte(type);
            stream.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * score as a 4-byte int, exp as a short, GameMode.host and the client version, finished with
     * flush() rather than send().
     */
    public void sendLogin() {
        try {
            DataOutputStream stream = GameContext.openPacket((short)630);
            stream.writeInt(GameConfig.score);
            stream.writeShort(GameConfig.exp);
            stream.writeUTF(GameMode.host);
            stream.writeUTF(GameConfig.clientVersion);
            GameContext.getInstance().flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body under code 1041, finished with flush().
     */
    public void sendCodeS() {
        GameContext.openPacket((short) 1041);
        GameContext.getInstance().flush();
    }

    public void sendItemRecord(
        final int itemId,
        final String item0,
        final String item1,
        final int count
    ) {
        // openPacket runs before the try and send() after the catch, so after a caught IOException
        // send() is still called on whatever was written so far.
        final DataOutputStream dos = GameContext.openPacket((short) 15110);
        final byte language = GameData.language;
        try {
            // Each field comes from the String array at index GameData.language of eventQueue.
            // Nine entries are written: index 2 parsed and sent as one byte, indices 3, 5, 6, 7, 8
            // and 9 as strings, index 10 parsed and sent as an int, and index 11 as a string.
            String itemName = ((String[]) GameData.getInstance().eventQueue.elementAt(language))[3];
            String letterGrade = ((String[]) GameData.getInstance().eventQueue.elementAt(language))[5];
            String starRating = ((String[]) GameData.getInstance().eventQueue.elementAt(language))[6];
            String roleAffinity = ((String[]) GameData.getInstance().eventQueue.elementAt(language))[7];
            String itemIdTypeName = ((String[]) GameData.getInstance().eventQueue.elementAt(language))[8];
            String operatingSystemReadable = ((String[]) GameData.getInstance().eventQueue.elementAt(language))[9];
            // Integer.parseInt throws NumberFormatException on a non-numeric entry. That is not an
            // IOException, so it leaves the method before send() is reached.
            int itemIdType = Integer.parseInt(((String[]) GameData.getInstance().eventQueue.elementAt(language))[10]);
            String area = ((String[]) GameData.getInstance().eventQueue.elementAt(language))[11];
            int operatingSystem = Integer.parseInt(((String[]) GameData.getInstance().eventQueue.elementAt(language))[2]);
            dos.writeByte(operatingSystem);
            dos.writeUTF(itemName);
            dos.writeUTF(letterGrade);
            dos.writeUTF(starRating);
            dos.writeUTF(roleAffinity);
            dos.writeUTF(itemIdTypeName);
            dos.writeUTF(operatingSystemReadable);
            dos.writeInt(itemIdType);
            dos.writeUTF(area);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        GameContext.getInstance().send();
    }
    
    public void sendItemRecordExtended(
        final int itemId, final String itemName, final String arg1, final String gameVersion, final int arg2
    ) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)15111);
            // The caller's itemName goes first; the row fields that follow are the same entries,
            // in the same order, as in sendItemRecord. Here openPacket and send are both inside
            // the try, so a caught IOException skips the send.
            dos.writeUTF(itemName);
            final byte language = GameData.language;
            String letterGrade = ((String[])GameData.getInstance().eventQueue.elementAt(language))[3];
            String starRating = ((String[])GameData.getInstance().eventQueue.elementAt(language))[5];
            int x = 0;
            String roleAffinity = ((String[])GameData.getInstance().eventQueue.elementAt(language))[6];
            String itemIdTypeName = ((String[])GameData.getInstance().eventQueue.elementAt(language))[7];
            String itemIdType = ((String[])GameData.getInstance().eventQueue.elementAt(language))[8];
            String operatingSystemReadable = ((String[])GameData.getInstance().eventQueue.elementAt(language))[9];
            int x2 = 0;
            int operatingSystem = Integer.parseInt(((String[])GameData.getInstance().eventQueue.elementAt(language))[10]);
            String area = ((String[])GameData.getInstance().eventQueue.elementAt(language))[11];
            int i = Integer.parseInt(((String[])GameData.getInstance().eventQueue.elementAt(language))[2]);
            dos.writeByte(i);
            dos.writeUTF(letterGrade);
            dos.writeUTF(starRating);
            dos.writeUTF(roleAffinity);
            dos.writeUTF(itemIdTypeName);
            dos.writeUTF(itemIdType);
            dos.writeUTF(operatingSystemReadable);
            dos.writeInt(operatingSystem);
            dos.writeUTF(area);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendByteF(final byte kala) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 15123);
            dos.writeByte(kala);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendDetails(final String username, final int x, final int y, final int z, final String arg1, final int xp, final String area, final String arg2) {
        try {
            // (short)(15123 + 4) is code 15127. The body is username, three ints, arg1, xp, area
            // and arg2.
            final DataOutputStream dos = GameContext.openPacket((short) (15123 + 4));
            dos.writeUTF(username);
            dos.writeInt(x);
            dos.writeInt(y);
            dos.writeInt(z);
            dos.writeUTF(arg1);
            dos.writeInt(xp);
            dos.writeUTF(area);
            dos.writeUTF(arg2);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    public void sendServerInfo(
        final byte untransPosX, final String arg0, final String arg1, final int arg2, final int arg3, final String hostAlias, final String username
    ) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)15120);
            // After the caller's byte, two strings and two ints, it writes connectMode, a constant
            // string, hostAlias and username. Then come five row entries in the order 6, 7, 3, 11,
            // 5, which differs from the order they are read.
            dos.writeByte(untransPosX);
            dos.writeUTF(arg0);
            dos.writeUTF(arg1);
            dos.writeInt(arg2);
            dos.writeInt(arg3);
            dos.writeInt(GameConfig.connectMode);
            dos.writeUTF("10.0.0.172");
            dos.writeUTF(hostAlias);
            dos.writeUTF(username);
            final byte language = GameData.language;
            String eventName = ((String[])GameData.getInstance().eventQueue.elementAt(language))[3];
            String osVersion = ((String[])GameData.getInstance().eventQueue.elementAt(language))[5];
            String deviceType = ((String[])GameData.getInstance().eventQueue.elementAt(language))[6];
            String eventRole = ((String[])GameData.getInstance().eventQueue.elementAt(language))[7];
            String itemIdTypeName = ((String[])GameData.getInstance().eventQueue.elementAt(language))[11];
            dos.writeUTF(deviceType);
            dos.writeUTF(eventRole);
            dos.writeUTF(eventName);
            dos.writeUTF(itemIdTypeName);
            dos.writeUTF(osVersion);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Code 15109 with sub-command 1 and a 2-byte item code. sendIntByteE below uses sub-command 2
     * on the same code.
     */
    public void sendShortB(final short itemCode) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)15109);
            dos.writeByte(1);
            dos.writeShort(itemCode);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Empty body under code 15126.
     */
    public void sendCodeT() {
        GameContext.openPacket((short) 15126);
        GameContext.getInstance().send();
    }
    
    /**
     * Sub-command 2, then itemid and mode, 6 bytes.
     */
    public void sendIntByteE(final int itemid, final byte mode) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)15109);
            dos.writeByte(2);
            dos.writeInt(itemid);
            dos.writeByte(mode);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * oldname, then GameData offsetX and offsetY as ints, then newname, so the two names sit on
     * either side of the offsets.
     */
    public void sendStringPair(final String oldname, final String newname) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 15362);
            stream.writeUTF(oldname);
            stream.writeInt(GameData.getInstance().offsetX);
            stream.writeInt(GameData.getInstance().offsetY);
            stream.writeUTF(newname);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }
    
    public void sendByteString(final byte gamemode, final String game) {
        try {
            // Every product in the added term has a 0 factor, so the code is 15364.
            final DataOutputStream dos = GameContext.openPacket((short) (15364 + 0 * 3106 * 2337 * 0 * 2178 * 0));
            dos.writeByte(gamemode);
            dos.writeUTF(game);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * GameData.offsetX as a 4-byte int comes before the level byte.
     */
    public void sendByteG2(final byte level) {
        try {
            DataOutputStream stream = GameContext.openPacket((short) 15363);
            stream.writeInt(GameData.getInstance().offsetX);
            stream.writeByte(level);
            GameContext.getInstance().send();
        } catch (IOException ex) {ex.printStackTrace();
        }
    }
    
    /**
     * A single 4-byte int under code 7462.
     */
    public void sendIntJ(final int arg____) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)7462);
            dos.writeInt(arg____);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Empty body under code 3843.
     */
    public void sendCodeU() {
        GameContext.openPacket((short) 3843);
        GameContext.getInstance().send();
    }
    
    public void sendByteIntK(final byte kartControls, final int wtf) {
        try {
            // 1 * 3842 * 0 - 0 + 3842 evaluates to 3842, the same code sendIntPair uses.
            final DataOutputStream dos = GameContext.openPacket((short) (1 * 3842 * 0 - 0 + 3842));
            dos.writeByte(kartControls);
            dos.writeInt(wtf);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    public void sendIntPair(final int ny, final int worldPositionX) {
        try {
            // The added product is zero, so this code is also 3842. Sub-command byte 2 comes
            // before the two ints, 9 bytes in all; a call to sendByteIntK with 2 starts the same
            // way but carries only one int.
            final DataOutputStream dos = GameContext.openPacket((short) (0 * 13029 * 9024 * 0 * 0 * 0 + 3842));
            dos.writeByte(2);
            dos.writeInt(ny);
            dos.writeInt(worldPositionX);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two ints and two bytes, 10 bytes, under code 11526.
     */
    public void sendIntPairBytes(final int a, final int b, final byte c, final byte d) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11526);
            dos.writeInt(a);
            dos.writeInt(b);
            dos.writeByte(c);
            dos.writeByte(d);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendIntPairB(final int a, final int b) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 3603);
            // a is narrowed to one byte, so 300 is sent as 44 (300 - 256), while b keeps all 4
            // bytes.
            dos.writeByte((byte) a);
            dos.writeInt(b);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Three shorts and a byte, 7 bytes.
     */
    public void sendShortTripleByte(final short a, final short b, final short c, final byte d) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 10498);
            dos.writeShort(a);
            dos.writeShort(b);
            dos.writeShort(c);
            dos.writeByte(d);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Two ints and a byte, 9 bytes, under code 23830.
     */
    public void sendIntPairByte(final int a, final int b, final byte c) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23830);
            dos.writeInt(a);
            dos.writeInt(b);
            dos.writeByte(c);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A single byte under code 23041.
     */
    public void sendByteH(final byte untransPosX) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23041);
            dos.writeByte(untransPosX);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One byte, then a string.
     */
    public void sendByteStringB(final byte untransPosX, final String arg0) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11528);
            dos.writeByte(untransPosX);
            dos.writeUTF(arg0);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two bytes under code 11529.
     */
    public void sendBytePairB(final byte arg0, final byte arg1) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11529);
            dos.writeByte(arg0);
            dos.writeByte(arg1);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * itemid, a 2-byte item value and one byte, 7 bytes.
     */
    public void sendIntShortByte(final int itemid, final short item, final byte pixelSize_) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)11527);
            dos.writeInt(itemid);
            dos.writeShort(item);
            dos.writeByte(pixelSize_);
            GameContext.getInstance().send();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Catches Exception rather than IOException, so a null clientVersion or deviceId
     * (NullPointerException from writeUTF) is printed instead of propagating.
     */
    public void sendRequestV() {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 3845);
            dos.writeInt(GameData.lastKeyCode);
            dos.writeUTF(GameConfig.clientVersion);
            dos.writeUTF(GameMode.deviceId);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * The fixed part is lastKeyCode, dialogKind and areaName. When dialogKind is 2, hintText,
     * lastButton and deviceId follow; any other kind stops after areaName.
     */
    public void sendRequestW() {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 3844);
            dos.writeInt(GameData.lastKeyCode);
            dos.writeByte(GameData.dialogKind);
            dos.writeUTF(GameData.areaName);
            if (GameData.dialogKind == 2) {
                dos.writeUTF(GameData.hintText);
                dos.writeByte(GameData.lastButton);
                dos.writeUTF(GameMode.deviceId);
            }
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Only GameData.lastKeyCode, as a 4-byte int, under code 3847; sendRequestY sends the same
     * under 3848.
     */
    public void sendRequestX() {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 3847);
            dos.writeInt(GameData.lastKeyCode);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void sendRequestY() {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 3848);
            dos.writeInt(GameData.lastKeyCode);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * e is always written. Only e equal to 1 adds echoSocket and cs, and only then does echoSocket
     * 3 add the last two bytes. So the body is 1, 3 or 5 bytes.
     */
    public void sendFiveBytes(final byte e, final byte echoSocket, final byte cs, final byte eObject, final byte attr) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23833);
            dos.writeByte(e);
            if (e == 1) {
                dos.writeByte(echoSocket);
                dos.writeByte(cs);
                if (echoSocket == 3) {
                    dos.writeByte(eObject);
                    dos.writeByte(attr);
                }
            }
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void sendByteI(final byte mob) {
        try {
            // The code is not a constant: it is read from GameData.frameDelay at call time, so the
            // same one-byte body goes out under whatever code that field holds.
            DataOutputStream stream = GameContext.openPacket(GameData.frameDelay);
            stream.writeByte(mob);
            GameContext.getInstance().send();
        } catch (Exception ex) {ex.printStackTrace();
        }
    }
    
    /**
     * Four strings with the byte wd between the third and the fourth.
     */
    public void sendStringsByte(final String lockId, final String text, final String name, final byte wd, final String controls) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 665);
            dos.writeUTF(lockId);
            dos.writeUTF(text);
            dos.writeUTF(name);
            dos.writeByte(wd);
            dos.writeUTF(controls);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * A single string under code 666.
     */
    public void sendStringF(final String dy) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)666);
            dos.writeUTF(dy);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * A single byte under code 23843.
     */
    public void sendByteJ(final byte expressionBar) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23843);
            dos.writeByte(expressionBar);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * A single 4-byte int under code 23844.
     */
    public void sendIntK(final int arg0) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)23844);
            dos.writeInt(arg0);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void sendIntL(final int arg1) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)23844);
            dos.writeInt(arg1);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Empty body under code 23847.
     */
    public void sendCodeZ() {
        try {
            GameContext.openPacket((short)23847);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Empty body under code 668.
     */
    public void sendCodeA() {
        try {
            GameContext.openPacket((short)668);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void sendCodeB() {
        try {
            GameContext.openPacket((short)15632);
            GameContext.getInstance().send();
            // isCombo is set only after send() returns normally; an exception skips it.
            GameData.getInstance().isCombo = true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void sendIntIntC(final int itemid, final int purpose) {
        try {
            // purpose 0 selects code 15618 and purpose 1 selects 15617. Any other purpose leaves
            // sku at 0, and the itemid is sent under code 0.
            int sku = 0;
            if (purpose == 0) {
                sku = 15618;
            }
            else if (purpose == 1) {
                sku = 15617;
            }
            final DataOutputStream dos = GameContext.openPacket((short)sku);
            dos.writeInt(itemid);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public void sendCodeC() {
        try {
            GameContext.openPacket((short)7478);
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }    
    
    public void sendByteIntInt(final byte e, final byte echoSocket, final int cs, final int eObject) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short)7479);
            // Every branch writes e itself, so an e outside 1 to 6 writes nothing and the packet
            // goes out with an empty body. e 2 to 5 adds echoSocket and cs; e 6 also adds eObject.
            if (e == 1) {
                dos.writeByte(e);
            }
            else if (e == 2 || e == 3 || e == 4 || e == 5) {
                dos.writeByte(e);
                dos.writeByte(echoSocket);
                dos.writeInt(cs);
            }
            else if (e == 6) {
                dos.writeByte(e);
                dos.writeByte(echoSocket);
                dos.writeInt(cs);
                dos.writeInt(eObject);
            }
            GameContext.getInstance().send();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    

    public void sendCodeK() {
        // First map loaded (10754 with speed != 1); the server answers with the hero, 1029.
        GameContext.openPacket((short) 1029);
        GameContext.getInstance().send();
    }

    public void sendCodeO() {
        // Hero received (1029); the server answers with the full hero stats, 1025.
        GameContext.openPacket((short) 1025);
        GameContext.getInstance().send();
    }

    /**
     * Empty body under code 1044.
     */
    public void sendCodeF() {
        GameContext.openPacket((short) 1044);
        GameContext.getInstance().send();
    }

    /**
     * stepId, phase and total, 9 bytes.
     */
    public void sendItemWithPhase(final int stepId, final byte phase, final int total) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 1034);
            dos.writeInt(stepId);
            dos.writeByte(phase);
            dos.writeInt(total);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body under code 1035.
     */
    public void sendLevelRequest() {
        GameContext.openPacket((short) 1035);
        GameContext.getInstance().send();
    }

    /**
     * Two bytes and two ints, 10 bytes; the offsets are the caller's, not GameData's.
     */
    public void sendRejoin(final byte stage, final byte phase, final int offsetX, final int offsetY) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 1036);
            dos.writeByte(stage);
            dos.writeByte(phase);
            dos.writeInt(offsetX);
            dos.writeInt(offsetY);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type followed by three ints, 13 bytes.
     */
    public void sendMemberAction(final byte type, final int memberId, final int groupId, final int value) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 2570);
            dos.writeByte(type);
            dos.writeInt(memberId);
            dos.writeInt(groupId);
            dos.writeInt(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body under code 3846.
     */
    public void sendDeclineReply() {
        GameContext.openPacket((short) 3846);
        GameContext.getInstance().send();
    }

    /**
     * mode then a 4-byte value under code 7170; code 7171 below sends the mode alone.
     */
    public void sendModeValue(final byte mode, final int value) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7170);
            dos.writeByte(mode);
            dos.writeInt(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendModeRequest(final byte mode) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7171);
            dos.writeByte(mode);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body under code 7172.
     */
    public void sendStatusRequest() {
        GameContext.openPacket((short) 7172);
        GameContext.getInstance().send();
    }

    /**
     * A single 4-byte id under code 7435; sendValueE sends the same under 7436.
     */
    public void sendValueD(final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7435);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendValueE(final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7436);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendTalkRequest(final int id) {
        try {
            // Answered by 7442, the viewed unit's table for menu -6.
            final DataOutputStream dos = GameContext.openPacket((short) 7442);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * id then type, 5 bytes.
     */
    public void sendTargetCommand(final int id, final byte type) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7443);
            dos.writeInt(id);
            dos.writeByte(type);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A string followed by one byte.
     */
    public void sendStringByte(final String name, final byte value) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7450);
            dos.writeUTF(name);
            dos.writeByte(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * id then value, 5 bytes, under code 7451.
     */
    public void sendIntByte(final int id, final byte value) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7451);
            dos.writeInt(id);
            dos.writeByte(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Two ints, 8 bytes, with slotId first.
     */
    public void sendSlotUse(final int slotId, final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7452);
            dos.writeInt(slotId);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type then id, 5 bytes.
     */
    public void sendEntryCommand(final byte type, final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7453);
            dos.writeByte(type);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A single byte under code 7454.
     */
    public void sendTurnEnd(final byte type) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7454);
            dos.writeByte(type);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body under code 7455.
     */
    public void sendTimeConfirm() {
        GameContext.openPacket((short) 7455);
        GameContext.getInstance().send();
    }

    /**
     * Empty body under code 7457.
     */
    public void sendListCancel() {
        GameContext.openPacket((short) 7457);
        GameContext.getInstance().send();
    }

    public void sendUpgradeRequest() {
        // Answered by 7475, the upgrade result.
        GameContext.openPacket((short) 7475);
        GameContext.getInstance().send();
    }

    /**
     * A single 4-byte target id under code 10757.
     */
    public void sendJumpRequest(final int targetId) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 10757);
            dos.writeInt(targetId);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A single 4-byte id under code 11538; sendValueG sends the same under 11539.
     */
    public void sendValueF(final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11538);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendValueG(final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11539);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }



    /**
     * A single 4-byte id under code 11300.
     */
    public void sendSelectTarget(final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11300);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A single command byte under code 11530.
     */
    public void sendServiceCommand(final byte command) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 11530);
            dos.writeByte(command);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type then id under code 14851; sendRoomJoin has the same layout under 14852.
     */
    public void sendRoomAction(final byte type, final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 14851);
            dos.writeByte(type);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendRoomJoin(final byte type, final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 14852);
            dos.writeByte(type);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A single 4-byte id under code 19730.
     */
    public void sendEntryRequest(final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 19730);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With a type byte this overload uses code 23043; the one-argument overload below sends only
     * the name, under 23044.
     */
    public void sendNameAction(final byte type, final String name) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23043);
            dos.writeByte(type);
            dos.writeUTF(name);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendNameAction(final String name) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23044);
            dos.writeUTF(name);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * type and three ints, 13 bytes.
     */
    public void sendTypedValueB(final byte type, final int first, final int second, final int third) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23810);
            dos.writeByte(type);
            dos.writeInt(first);
            dos.writeInt(second);
            dos.writeInt(third);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendTypedValueD(final byte type, final int id) {
        try {
            // Trade session: the server reports the same sub-types (5, 6, 8) on 23812.
            final DataOutputStream dos = GameContext.openPacket((short) 23812);
            dos.writeByte(type);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * format, id, then slot and count as shorts, 9 bytes.
     */
    public void sendAddItem(final byte format, final int id, final short slot, final short count) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23818);
            dos.writeByte(format);
            dos.writeInt(id);
            dos.writeShort(slot);
            dos.writeShort(count);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * id then a 2-byte slot, 6 bytes.
     */
    public void sendRemoveItem(final int id, final short slot) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23819);
            dos.writeInt(id);
            dos.writeShort(slot);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty body under code 23820.
     */
    public void sendLockRequest() {
        GameContext.openPacket((short) 23820);
        GameContext.getInstance().send();
    }

    /**
     * A single byte under code 23842; sendByteE sends the same under 23848.
     */
    public void sendByteD(final byte type) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23842);
            dos.writeByte(type);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void sendByteE(final byte type) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 23848);
            dos.writeByte(type);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type then id, 5 bytes, under code 24324.
     */
    public void sendRelationRequest(final byte type, final int id) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 24324);
            dos.writeByte(type);
            dos.writeInt(id);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type then a 4-byte value under code 24835.
     */
    public void sendTypedValueC(final byte type, final int value) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 24835);
            dos.writeByte(type);
            dos.writeInt(value);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * selected and kind are ints but go out as single bytes, so 258 is sent as 2. The body is
     * always 5 bytes.
     */
    public void sendTypeFlagged(final byte type, final byte number, final int selected, final int kind, final byte flag) {
        try {
            final DataOutputStream dos = GameContext.openPacket((short) 7458);
            dos.writeByte(type);
            dos.writeByte(number);
            dos.writeByte(selected);
            dos.writeByte(kind);
            dos.writeByte(flag);
            GameContext.getInstance().send();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

}
