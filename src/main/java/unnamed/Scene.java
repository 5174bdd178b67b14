package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Ground of the world map: the 16-pixel tiles of WorldMap.rawTiles, cut from the tile atlas
 * WorldMap.sourceImage, drawn into a view-sized buffer that is redrawn only when the view moves or
 * the map changes (refresh), then copied to the screen each frame.
 */
public class Scene {
    /** The current buffer; null after refresh or when the map is released. */
    public static Scene instance;
    /** View size in pixels: the view may scroll until its right/bottom edge meets the map's. */
    public static int maxScrollX;
    public static int maxScrollY;
    /** Set when the view jumps (WorldMap.centerOn); the buffer is redrawn on the next frame. */
    public static boolean scrolled;

    private Image buffer;
    private int drawnX;
    private int drawnY;

    public static void refresh() {
        WorldMap map = WorldMap.getInstance();
        maxScrollX = map.viewWidth;
        maxScrollY = map.viewHeight;
        instance = null;
    }

    public static void drawBackground(Graphics g, int mapX, int mapY) {
        WorldMap map = WorldMap.getInstance();
        if (map == null || map.sourceImage == null || map.rawTiles == null || map.viewWidth <= 0 || map.viewHeight <= 0) {
            return;
        }
        if (instance == null) {
            instance = new Scene();
            instance.buffer = Image.createImage(map.viewWidth, map.viewHeight);
            scrolled = true;
        }
        if (scrolled || instance.drawnX != mapX || instance.drawnY != mapY) {
            instance.paintTiles(map, mapX, mapY);
            scrolled = false;
        }
        g.drawImage(instance.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void paintTiles(WorldMap map, int mapX, int mapY) {
        Graphics bg = buffer.getGraphics();
        bg.setColor(0);
        bg.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        int atlasCols = map.sourceImage.getWidth() / 16;
        int tileCount = atlasCols * (map.sourceImage.getHeight() / 16);
        int firstCol = mapX / 16;
        int firstRow = mapY / 16;
        int lastCol = Math.min(map.mapCols - 1, (mapX + buffer.getWidth() - 1) / 16);
        int lastRow = Math.min(map.mapRows - 1, (mapY + buffer.getHeight() - 1) / 16);
        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                // Same cell order as WorldMap.setAnimCells.
                int index = map.mapCols * row + col;
                if (index < 0 || index >= map.rawTiles.length) {
                    continue;
                }
                int tile = map.rawTiles[index] & 0xff;
                if (tile >= tileCount) {
                    continue;
                }
                bg.drawRegion(map.sourceImage, (tile % atlasCols) * 16, (tile / atlasCols) * 16, 16, 16, 0,
                        col * 16 - mapX, row * 16 - mapY, Graphics.TOP | Graphics.LEFT);
            }
        }
        drawnX = mapX;
        drawnY = mapY;
    }
}
