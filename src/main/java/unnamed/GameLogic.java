package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Scene updates of the packet handlers that stand outside PacketHandler: monsters entering the
 * map (one record as in packet 11543) and the notice held back while the game was paused.
 */
public class GameLogic {
    private static GameLogic instance;

    public static GameLogic getInstance() {
        if (instance == null) {
            instance = new GameLogic();
        }
        return instance;
    }

    /**
     * One monster record: int id, UTF name, byte tileX, byte tileY, short type, byte enabled (1).
     */
    public void parseMonster(DataInputStream dis) throws IOException {
        if (GameData.getInstance().monsterTable == null) {
            GameData.getInstance().monsterTable = new java.util.Hashtable();
            WorldMap.getInstance().occupancy = new byte[WorldMap.getInstance().mapRows][WorldMap.getInstance().mapCols];
        }
        Camera monster = new Camera();
        monster.roleId = dis.readInt();
        monster.roleName = dis.readUTF();
        monster.kind = 1;
        monster.setTile(dis.readByte(), dis.readByte());
        monster.setType(dis.readShort());
        byte enabled = dis.readByte();
        GameHud.getInstance().addTower(monster);
        monster.setEnabled(enabled == 1);
    }

    /**
     * Shows the notice (title, text) that was kept while the game was paused.
     */
    public void applyPending(String title, String text) {
        PacketHandler.getInstance().showNotice(title, text);
    }
}
