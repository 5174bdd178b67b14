package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Stored settings (through ConfigStore): store "account" holds account, password ("" when not
 * remembered), rememberAccount, rememberPassword and the connect mode; "device" the device id;
 * "server" the last server id; "role" the last role slot and the transport flag.
 */
public class Config {
    public static String account;
    public static String password;
    public static boolean rememberAccount;
    public static boolean rememberPassword;
    public static String deviceId;
    public static short lastRoleIndex;
    /** The transport chosen on the role screen: true for HTTP, false for the socket. */
    public static boolean useHttp;
    public static boolean debugMode;
    public static boolean soundOn;
    /** 1 once the server has confirmed the login (message 756). */
    public static int loginState;
    public static int loadFlags;
    public static boolean showAll;

    public static void loadAccount() {
        account = null;
        password = null;
        try {
            DataInputStream in = open("account");
            account = in.readUTF();
            password = in.readUTF();
            rememberAccount = in.readBoolean();
            rememberPassword = in.readBoolean();
        } catch (Exception e) {
        }
    }

    public static void loadOptions() {
        try {
            DataInputStream in = open("role");
            in.readByte();
            useHttp = in.readBoolean();
        } catch (Exception e) {
        }
    }

    public static void loadServerChoice() {
        try {
            GameConfig.selectedServerId = open("server").readInt();
        } catch (Exception e) {
        }
    }

    public static void loadRoleChoice() {
        loadLastRole();
    }

    public static void loadLastRole() {
        try {
            lastRoleIndex = open("role").readByte();
        } catch (Exception e) {
        }
    }

    public static void loadDeviceId() {
        deviceId = null;
        try {
            deviceId = open("device").readUTF();
        } catch (Exception e) {
        }
    }

    public static void saveDeviceId(String id) {
        deviceId = id;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(id);
            ConfigStore.write("device", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveServerId(int id) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(id);
            ConfigStore.write("server", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Stores the slot together with the transport flag chosen on the same screen. */
    public static void saveLastRole(byte index) {
        lastRoleIndex = index;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(index);
            out.writeBoolean(useHttp);
            ConfigStore.write("role", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLoggedIn(boolean loggedIn) {
        loginState = loggedIn ? 1 : 0;
    }

    /**
     * The account the server confirmed (message 756), kept as the login screen's check boxes
     * say.
     */
    public static void saveCredentials(String name, String pass, int connectMode) {
        rememberAccount = MenuScreen.getInstance().rememberName;
        rememberPassword = MenuScreen.getInstance().rememberPassword;
        saveAccount(name, pass, connectMode);
    }

    static void saveAccount(String name, String pass, int connectMode) {
        account = name;
        password = pass;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(account);
            // The password is stored only when it is to be remembered.
            out.writeUTF(rememberPassword ? pass : "");
            out.writeBoolean(rememberAccount);
            out.writeBoolean(rememberPassword);
            out.writeInt(connectMode);
            ConfigStore.write("account", bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DataInputStream open(String name) {
        return new DataInputStream(new ByteArrayInputStream(ConfigStore.read(name)));
    }
}
