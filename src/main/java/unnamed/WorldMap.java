/*
 * Keeps one shared tile map and draws it: its size in 16-pixel tiles, a grid of per-cell codes,
 * building placements with their labels, carry cells, animated tiles and a timed highlight cursor.
 * The scroll offset lives in GameData.mapX/mapY; centerOn and the scroll methods update it
 * together with the visible tile ranges. Those ranges are then used by paintRoutes, paintLabels,
 * paintCursor and update for culling. initMap has to run first, because it sets mapCols/mapRows
 * and creates the grid that setBuildings and setCarryCells write into. setRawTiles has to come
 * before setAnimCells. Each tick, update advances tile animation, the label sprite and the cursor
 * countdown, and paint draws the result.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class WorldMap {

    /**
     * Registering itself as the static instance means any later new WorldMap() replaces the object
     * that getInstance hands out.
     */
    public WorldMap()
    {
        instance = this;
    }
   /**
    * After this, the next getInstance call builds a fresh map with every field back at its
    * default. Scene.instance is cleared as well.
    */
   public void release()
   {
       WorldMap.instance = null;
       if (Scene.instance != null) {
           Scene.instance = null;
       }
   }
    private static WorldMap instance;
    public byte backgroundStyle = 0;
    public Image mapImage;

    /** 当前地图的ID */
    public short mapId;
    
    public short maxScroll;
    /**
     * Adds count rows to blockedCells and returns the index of the first new row.
     */
    public short allocate(short count) {
        // Example: with 3 rows held, allocate(2) returns 3 and leaves 5 rows, where rows 3 and 4
        // start as {0, 0}. With no array yet it returns 0. Until the caller fills the new rows,
        // isWalkable treats each of them as blocking cell (0, 0).
        short first = (short) (blockedCells == null ? 0 : blockedCells.length);
        byte[][] cells = new byte[first + count][2];
        if (blockedCells != null) {
            System.arraycopy(blockedCells, 0, cells, 0, first);
        }
        blockedCells = cells;
        return first;
    }

    /**
     * Lazily builds the single map; the constructor stores the new object in instance.
     */
    public static WorldMap getInstance() {
        // Nothing else creates the map: the first use on entering the world does.
        if (instance == null) {
            new WorldMap();
        }
        return instance;
    }
    public boolean selected;

    public short cropX;

    public short cropY;
    /** 地图名称 */
    public String mapName;
    
    public short[][] spawnTable;

    /** 地图ID变化时清空 */
    public short[][] tileAttrs;

    /** 地图ID变化时清空 */
    public short[] tileIndex;

    /** 地图ID变化时清空 */
    public String[] tileNames;

    public short[][] altTileAttrs;

    public short[] altTileIndex;

    public String[] altTileNames;

    public String altMapName;
    
    public Sprite mapSprite;
    public short mapPixelWidth;

    public short mapPixelHeight;
    
    public Sprite frameSprite;
    
    public boolean needsRedraw;
    public Image[] frameImages;
    public short layerCount;
    public byte layer;

    public byte phase;
    
    public int timer;
    
    public byte stage;
    

    public String text;
    
    public byte stageCount;
    
    public byte stageFlag;

    /** 瓦片图集图片 */
    public Image sourceImage;

    /** 建筑ID表 */
    public short[] buildingIds;

    public Image[] buildingImages;

    public Image overlayImage;
    
    public short anchorX = 0;
    public short anchorY = 0;
    public short panelHeight = 176;
    
    /** 是否已设置建筑路线数据 */
    private boolean hasRoute;

    /** 建筑图片尺寸：[宽, 高] */
    public short[][] buildingSize;

    
    private Sprite transportSprite;
    public Image carryImage;

    public Image iconImage;
    /**
     * Cleared by clearMap; nothing here draws through it.
     */
    public Graphics graphics;

    /** 地图视口的宽度（像素） */
    public short viewWidth;
    
    /** 地图视口的高度（像素） */
    public short viewHeight;

    /** 动画瓦片表：[x, y, 瓦片ID, 总帧数, 当前帧] */
    private byte[][] animTable;
    public byte[] mapData;
    
    /**
     * Per-cell value indexed [row][col], passed as posId to DrawUtil.drawBuilding by paintRoutes.
     */
    private byte[][] groundLayer;
    /** 原始瓦片数据（一维存储） */
    public byte[] rawTiles;

    /** 建筑点：[x, 建筑类型索引] */
    private short[][] routeTable;
    /** 每行的建筑点：[数量, 起始位置] */
    private short[][] routeIndex;
    /**
     * Indexed [row][col]. A negative value makes a cell neither inside nor walkable, 101+i marks
     * carry cell i, 201+i marks building i, and 10000 is added for a building whose type was 0
     * until removeBuilding takes it off again.
     */
    public short[][] grid;
    /**
     * Each row is a [y, x] pair, in that order, as isWalkable compares it.
     */
    public byte[][] blockedCells;
    public byte[][] reserved;

    /** 占用状态，值为2时不可通行 */
    public byte[][] occupancy;

    public boolean hasBuildings;

    public boolean hasCarry;

    /** 搬运点位置 */
    public byte[][] carryCells;

    /** Building placement data */
    public short[][] buildingPlacements;

    /** Building type indexes */
    public byte[] buildingTypes;

    /** Building display names */
    public String[] buildingTitles;

    public String[] buildingSubtitles;
    /** 地图宽度（图块数量） */
    public byte mapCols;
    
    /** 地图高度（图块数量） */
    public byte mapRows;

    public short padLeft;

    public short padRight;

    public short padTop;

    public short padBottom;

    public byte visibleRows;

    public byte visibleCols;

    /** 各瓦片在图集中的X坐标 */
    private short[] tileXs;

    /** 各瓦片在图集中的Y坐标 */
    private short[] tileYs;

    private final byte kind = 2;

    /** 动画帧计数器 */
    private byte frame;

    /**
     * Tile range the viewport covers, set by centerOn and shifted by the scroll methods. The end
     * stays start plus visibleCols or visibleRows.
     */
    private byte tileColStart;
    private byte tileColEnd;
    private byte tileRowStart;
    private byte tileRowEnd;
    /**
     * The tile range widened by one tile on each side and clamped to 0..mapRows or 0..mapCols.
     * Labels, the cursor and update use it for visibility tests.
     */
    public byte firstRow;
    public byte lastRow;
    public byte firstCol;
    public byte lastCol;
    
    public byte stepLimit;

    public byte selectedIndex;

    /**
     * A 16x16 colour block from DrawUtil.createPixels, drawn once per cursor cell; cleared when
     * the cursor effect ends.
     */
    private int[] pixels;

    /**
     * Cursor countdown in the dt units passed to update. paint draws the cursor only while it is
     * positive, and effectInfinite pins it at 1.
     */
    private short effectTimer;
    private boolean effectInfinite;



    /**
     * Exclusive end tile of the cursor rectangle, clamped to the map size by setCursor.
     */
    private byte drawEndX;
    private byte drawEndY;

    /**
     * Target followed by the cursor: kind 2 looks in npcTable, kind 3 in mapTable, and 0 means no
     * target.
     */
    private byte targetKind;
    private int targetId;
    private byte drawX;
    private byte drawY;
    private byte cursorW;
    private byte cursorH;

    /**
     * Pixels by which the texts of a nonzero-type building are lifted above its label anchor.
     */
    private int labelOffset = 72;

    public short selectedId;
    /** Map state byte of the enter-map message (PacketHandler.readMap). */
    public byte state;
    /** Area map: spawn table count and per-tile data pairs of the area-map message. */
    public byte spawnTableCount;
    public short[][] tileData;
    /** World map picture variant (GameHud.openMap, state 2); no message stores it, so picture 0. */
    public byte worldMapVariant;
    /** Ids used by the member menu (sendMemberAction) and the map request (sendTypedValueB). */
    public int currentId;
    public int selfId;
    public short zoneId;
    /** Area and world map: ids of the current area and world, travel limits and the legend icons. */
    public short areaId;
    public byte worldId;
    public boolean restricted;
    public byte restrictedWorldId;
    public boolean areaRestricted;
    public Image[] legendIcons;
    /**
     * Maps a building key (a Short from column 2 of buildingPlacements) to the [x, y,
     * placementIndex] of that key's middle building, as chosen by rebuildLabels.
     */
    public Hashtable labelTable = new Hashtable(1);

    //region Map initialization - 地图初始化
    /**
     * 重置地图 - 清除地图数据并清空文本
     */
    public void reset() {
        // Besides clearing, this leaves text as an empty string rather than null.
        clearMap();
        text = "";
    }

    /**
     * 初始化游戏地图 - 设置地图尺寸和基础状态
     */
    public void initMap(byte width, byte height) {
        // The size must be stored before updateView, which derives pixel size and clamps the view
        // from it. The new grid is all zeros, so every cell starts inside and walkable. Replacing
        // npcTable means a cursor target of kind 2 from the previous map is no longer found.
        mapCols = width;
        mapRows = height;
        // 更新视图
        updateView(false);
        // 初始化网格数组
        setGrid(new short[mapRows][mapCols]);
        GameData.getInstance().npcTable = new Hashtable(1);
        // 重置游戏状态
        selectedIndex = 0;
        animating = false;
        hasBuildings = false;
        hasCarry = false;
        stepLimit = 2;

    }

    /**
     * 更新视图 - 根据地图尺寸调整视口显示参数
     */
    public void updateView(boolean updateSub) {
        // 视图尺寸取屏幕视口尺寸
        viewWidth = GameConfig.boardWidth;
        // Example: a board width of 176 gives 176/16 = 11 columns with no partial tile, while 170
        // gives 10 + 1 = 11. On an 8-column map, visibleCols is cut to 8 and viewWidth shrinks to
        // 128.
        viewHeight = GameConfig.boardHeight;
        GameData.getInstance().mapWidth = (short) (mapCols * 16);
        GameData.getInstance().mapHeight = (short) (mapRows * 16);
        // 计算可见区域的行列数
        // 可见列数 = 宽度/16 + 部分图块标志
        visibleCols = (byte) ((viewWidth / 16) + partialTile(viewWidth));
        // 可见行数 = 高度/16 + 部分图块标志
        visibleRows = (byte) ((viewHeight / 16) + partialTile(viewHeight));
        // 可见行列数超过地图尺寸时，限制为地图尺寸
        if (visibleRows > mapRows) {
            visibleRows = mapRows;
            viewHeight = (short) (mapRows * 16);
        }
        if (visibleCols > mapCols) {
            visibleCols = mapCols;
            viewWidth = (short) (mapCols * 16);
        }
        Scene.refresh();
        // Re-centring on the hero happens only when asked for and when a hero exists; otherwise
        // the tile ranges keep their old values.
        if (updateSub && Hero.instance != null) {
            centerOn((int)Hero.instance.tileX, (int)Hero.instance.tileY);
        }
    }
    //endregion

    //region Map data setters - 地图数据设置
    /**
     * 设置原始地形数据
     * 
     * @param data 原始地形数据数组
     */
    public void setRawTiles(byte[] data) {
        // Row-major, with mapCols entries per row. setAnimCells reads it, so this call must come
        // before that one.
        rawTiles = data;
        Scene.refresh();
    }

    /**
     * 设置地图数据
     * 
     * @param data 地图数据数组
     */
    public void setMapData(byte[] data) {
        mapData = data;
    }

    /**
     * 设置地面层数据 - 将一维数据按行展开为二维数组
     * 
     * @param data 地面层数据数组
     */
    public void setGroundLayer(byte[] data) {
        // Example with mapCols 20: element 45 goes to row 2, column 5. Data longer than
        // mapRows*mapCols throws ArrayIndexOutOfBoundsException.
        groundLayer = new byte[mapRows][mapCols];
        for (int i = 0; i < data.length; i++) {
            groundLayer[i / mapCols][i % mapCols] = data[i];
        }
    }
    /**
     * data holds flat triples [x, y, buildingId], with all points of one row next to each other. A
     * trailing partial triple is dropped. Empty data returns before hasRoute is set, so
     * paintRoutes draws nothing.
     */
    public void setRoutes(short[] data, byte param, short[] typeData) {
        if (data.length == 0) {
            return;
        }
        short[][] routeData = new short[data.length / 3][3];
        for (int i = 0; i < routeData.length; i++) {
            routeData[i][0] = data[i * 3];
            routeData[i][1] = data[i * 3 + 1];
            routeData[i][2] = data[i * 3 + 2];
        }
        routeIndex = new short[mapRows][2];
        routeTable = new short[routeData.length][2];
        // Starting prevY at the first point's row leaves that row's start at its default 0, which
        // is its true start. Example: data {3,1,7, 5,1,9, 2,4,7} with typeData {7,9} gives
        // routeIndex[1] = {2,0}, routeIndex[4] = {1,2} and routeTable {3,0},{5,1},{2,0}.
        short prevY = routeData[0][1];
        for (int i = 0; i < routeData.length; i++) {
            // 统计每一行的点数量
            routeIndex[routeData[i][1]][0]++;
            if (prevY != routeData[i][1]) {
                // 记录每一行的起始位置
                routeIndex[routeData[i][1]][1] = (short) i;
            }
            prevY = routeData[i][1];
            routeTable[i][0] = routeData[i][0];
            // Stores the index of the last typeData entry equal to the building id. An id with no
            // match keeps index 0.
            for (byte t = 0; t < typeData.length; t++) {
                if (routeData[i][2] == typeData[t]) {
                    routeTable[i][1] = t;
                }
            }
        }
        hasRoute = true;
    }
   /**
    * Each placement row is [x, y, key]. Column 2 becomes the label key and the value
    * removeBuilding matches. pts is kept as the per-building type read by labels and
    * getBuildingType, while types only decides which buildings start hidden. Requires initMap
    * first, and at least names.length placement rows.
    */
   public void setBuildings(short[][] buildings, String[] names, byte[] pts, byte[] types) {
       hasBuildings = true;
       buildingPlacements = buildings;
       buildingTitles = names;
       buildingTypes = pts;
       for (byte i = 0; i < names.length; i++) {
           // 在网格中记录建筑编号（从201开始）
           grid[buildingPlacements[i][1]][buildingPlacements[i][0]] = (short) (i + 201);

           // 类型为0的建筑加10000，标记为未启用
           if (types[i] == 0) {
               // Adding 10000 pushes both the grid code and the key out of the ranges that
               // getBuildingType (201..9999) and rebuildLabels (below 10000) accept.
               grid[buildingPlacements[i][1]][buildingPlacements[i][0]] += 10000;
               buildingPlacements[i][2] += 10000;
           }
       }
       // The sprite is drawn at each label by paintLabels and advanced by update. It is reset to
       // frame 0 here.
       transportSprite = ImageLoader.load(3, "OutJumptransport2", "transport2", "transport2", "ingame");
       transportSprite.setFrame(0);
       rebuildLabels();
   }
   /**
    * Matches placements whose key equals index + 10000 and subtracts 10000, which brings back grid
    * code 201+i and a key below 10000. The building then shows up again in labels and
    * getBuildingType. Calling it when buildingPlacements is null does nothing.
    */
   public void removeBuilding(short index) {
       if (buildingPlacements != null) {
           for (int i = 0; i < buildingPlacements.length; i++) {
               if (buildingPlacements[i][2] == index + 10000) {
                   grid[buildingPlacements[i][1]][buildingPlacements[i][0]] -= 10000;
                   buildingPlacements[i][2] -= 10000;
               }
           }
           rebuildLabels();
       }
   }
    /**
     * 设置搬运点位置
     * 
     * @param carry 搬运点位置数据数组
     */
    public void setCarryCells(byte[][] carry) {
        // Each carry row is [x, y]. Needs the grid from initMap.
        hasCarry = true;
        carryCells = carry;
        for (byte i = 0; i < carryCells.length; i++) {
            // 在搬运点位置标记网格值为i+101
            grid[carry[i][1]][carry[i][0]] = (byte) (i + 101);
        }
        carryImage = ImageLoader.loadImage("carry", "ingame");
    }
    /** 是否有动画瓦片 */
    private boolean animating;

    public boolean needsRepaint;
    /**
     * 设置地图网格
     * 
     * @param map 网格数据数组
     */
    private void setGrid(short[][] map) {
       this.grid = map;
    }

    /**
     * Coordinates are column x and row y. Values outside the grid throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setTile(short x, short y, short type) {
        grid[y][x] = type;
    }

    /**
     * 设置动画瓦片
     * 
     * @param animCells 动画瓦片数据数组，每项为[瓦片ID, 帧数]
     */
    public void setAnimCells(byte[][] animCells) {
        // Works in two passes. The first marks each cell whose raw tile id matches an animCells id
        // and counts them, so animTable can be sized exactly. The second fills one row [x, y,
        // tileId, frameCount, frame] per marked cell, in row-major order. Requires rawTiles, and a
        // nonzero frame count for every entry, because the random start uses % count.
        animating = true;
        needsRepaint = true;
        byte[][] tempAnim = null;
        // 统计动画瓦片数量
        short animTileCount = 0;
        // 创建临时动画表
         tempAnim = new byte[mapRows][mapCols];
        // 初始化动画表为-1
        for (byte y = 0; y < mapRows; y++) {
            for (byte x = 0; x < mapCols; x++) {
                tempAnim[y][x] = -1;
                // 检查原始瓦片是否在动画列表中
                for (byte i = 0; i < animCells.length; i++) {
                    if (rawTiles[mapCols * y + x] == animCells[i][0]) {
                        // 原始瓦片有动画
                        tempAnim[y][x] = animCells[i][0];
                        // 增加动画瓦片计数
                        animTileCount++;
                        break;
                    }
                }
            }
        }
        // 创建最终动画表
        animTable = new byte[animTileCount][5];
        Random rand = new Random();
        // 前一个瓦片是否为动画瓦片
        byte lastValid = 0;
        byte animFlag = 0;
      short animIdx = 0;
        // 处理每个瓦片
        for (byte y = 0; y < mapRows; y++) {
            for (byte x = 0; x < mapCols; x++) {
                // 检查是否有动画
                if (tempAnim[y][x] != -1) {
                    animTable[animIdx][2] = tempAnim[y][x];

                    for (byte i = 0; i < animCells.length; i++) {
                        // 检查动画ID是否匹配
                        if (tempAnim[y][x] == animCells[i][0]) {
                            // 前一个瓦片不是动画瓦片时，重新随机起始帧
                            if (lastValid == 0) {
                                // A new random start is drawn only at the first cell of a run of
                                // marked cells in scan order, so neighbours share a start frame
                                // and animate in step. Example with {{5,4}} and row tiles 5 5 0 5:
                                // cells 0 and 1 share a start in 0..3, and cell 3 draws its own.
                                animFlag = (byte) Math.abs(rand.nextInt() % animCells[i][1]);
                            }
                            // 设置X、Y坐标
                            animTable[animIdx][0] = x;
                            animTable[animIdx][1] = y;
                            // 设置总帧数
                            animTable[animIdx][3] = animCells[i][1];
                            // 设置起始帧
                            animTable[animIdx][4] = animFlag;
                            // 确保起始帧不超过总帧数
                            if (animTable[animIdx][4] > animTable[animIdx][3]) {
                                animTable[animIdx][4] = 0;
                            }
                            break;
                        }
                    }
                    // 移动到下一个动画表项
                    animIdx++;
                    lastValid = 1;
                } else {
                    lastValid = 0;
                }
            }
        }
        // 重置帧计数器
        frame = 0;
    }

    /**
     * 初始化地图瓦片 - 计算图集中每个16x16瓦片的坐标
     * 
     * @param sharedTile 瓦片图集，为null时沿用当前图集
     */
    public void initTiles(Image sharedTile) {
        // A null argument keeps the current atlas; if none is set, the getWidth call fails. Tiles
        // are numbered row by row. Example: a 64x48 atlas yields 12 tiles, and tile 5 sits at (16,
        // 16).
        if (sharedTile != null) {
            sourceImage = sharedTile;
        }
        int imgWidth = sourceImage.getWidth();
        int imgHeight = sourceImage.getHeight();
        int tileCount = imgWidth * imgHeight / 16 / 16;
        tileXs = new short[tileCount];
        tileYs = new short[tileCount];
        int tileIndex = 0;
        for (short y = 0; y < imgHeight; y += 16) {
            for (short x = 0; x < imgWidth; x += 16) {
                // 为当前瓦片设置X坐标
                tileXs[tileIndex] = x;
                // 为当前瓦片设置Y坐标
                tileYs[tileIndex] = y;
                // 移动到下一个瓦片
                tileIndex++;
            }
        }
    }

    //endregion

    //region Rendering - main paint method
    /**
     * 主渲染方法 - 绘制地图背景，并在效果计时有效时绘制光标
     */
    public void paint(Graphics g) {
       // The background goes to the canvas's screenGraphics at the current scroll offset, while
       // the cursor is drawn on g.
       Scene.drawBackground(GameCanvas.getInstance().screenGraphics, GameData.getInstance().mapX, GameData.getInstance().mapY);

        if (effectTimer > 0) {
            paintCursor(g);
        }
   }
    /** 绘制指定行的建筑 */
    public void paintRoutes(Graphics g, int colIdx) {
        // colIdx is a map row index, as routeIndex is kept per row. For each point in that row,
        // the method does a rough near-view test, then loads or refreshes that type's image and
        // size, then does an exact test before drawing. buildingIds, buildingSize and
        // buildingImages must have an entry for every type index.
        if (hasRoute && routeTable != null) {
            for (int i = 0; i < routeIndex[colIdx][0]; i++) {
                short x = (short)routeTable[routeIndex[colIdx][1] + i][0];
                short gridd = (short)routeTable[routeIndex[colIdx][1] + i][1];
                short type = (short)getInstance().buildingIds[gridd];
                byte posId = 0;
                if (groundLayer != null) {
                    posId = groundLayer[colIdx][x];
                }
                int bx, by;
                short bw;
                short bh;

                bx = x * 16;
                bw = buildingSize[gridd][0];
                by = (colIdx + 1) * 16;
                bh = buildingSize[gridd][1];
                // 尺寸未知时使用较大的边距
                short margin = bw;
                if (margin == 0) {
                    margin = 200;
                }
                if (overlapsWithMargin(bx, bw, by, bh, margin, 0)) {
                   Image buildingImg = ImageLoader.loadImage(3,"/building/" + type + ".png");
                    if (buildingImg != null) {
                        // A different image object replaces the cached one and refreshes the
                        // stored width and height used by later tests.
                        if (buildingImg != buildingImages[gridd]) {
                            buildingImages[gridd] = buildingImg;
                            buildingSize[gridd][0] = (short)buildingImages[gridd].getWidth();
                            buildingSize[gridd][1] = (short)buildingImages[gridd].getHeight();
                            bw = buildingSize[gridd][0];
                            bh = buildingSize[gridd][1];
                        }
                    }
                    if (buildingImages[gridd] == null) {
                        continue;
                    }
                    if (!overlapsWithMargin(bx, bw, by, bh, 0, 0)) {
                        continue;
                    }
                    // 屏幕X = 世界X * 瓦片大小 - 相机偏移
                    int screenX = x * 16 - GameData.getInstance().mapX;
                    // 屏幕Y = (世界Y + 1) * 瓦片大小 - 相机偏移  
                    int screenY = (colIdx + 1) * 16 - GameData.getInstance().mapY;
                    // 参数: 建筑图片、X、Y、裁剪X(0)、裁剪Y(0)、宽度、高度、地面层数据、锚点标志(0x24)
                    DrawUtil.drawBuilding(buildingImages[gridd], screenX, screenY, 0, 0, bw, bh, posId, 36);
                }
            }
        }
    }
    /**
     * Groups enabled placements (key below 10000) by key into lists sorted by x + y, then stores
     * the middle element of each list in labelTable. Entries are only put here, never removed;
     * clearMap empties the table.
     */
    public void rebuildLabels() {
        Hashtable tempHash = new Hashtable(1);
        // 遍历所有启用的建筑，按类型分组并排序
        for (byte i = 0; i < buildingPlacements.length; i++) {
            if (buildingPlacements[i][2] < 10000) {
                Short typeKey = buildingPlacements[i][2];
                short x = buildingPlacements[i][0];
                short y = buildingPlacements[i][1];

                // 如果该类型没有列表，创建一个新的
                if (!tempHash.containsKey(new Short(typeKey))) {
                    Vector buildingList = new Vector(1);
                    buildingList.addElement(new short[]{x, y, i});
                    tempHash.put(new Short(typeKey), buildingList);
                } else {
                    // 按 x + y 升序插入
                    Vector buildingList = (Vector) tempHash.get(new Short(typeKey));
                    for (int j = 0; j < buildingList.size(); j++) {
                        short[] existingBuilding = (short[]) buildingList.elementAt(j);
                        // A new building goes before the first existing one whose sum is at least
                        // its own, or at the end if there is none. The list is never empty here,
                        // because it was created with one element.
                        if (x + y <= existingBuilding[0] + existingBuilding[1]) {
                            buildingList.insertElementAt(new short[]{x, y, i}, j);
                            break;
                        } else if (j == buildingList.size() - 1) {
                            buildingList.addElement(new short[]{x, y, i});
                            break;
                        }
                    }
                }
            }
        }
            // 为每个建筑类型创建标签
            Enumeration keys = tempHash.keys();
            while (keys.hasMoreElements()) {
                Short typeKey = (Short) keys.nextElement();

                // 取该类型排序后位于中间的建筑位置
                Vector buildingList = (Vector) tempHash.get(typeKey);
                if (buildingList.size() > 0) {
                    // Index size/2 picks the middle. Example: sums 3, 7, 9 pick the one at 7, and
                    // with two buildings the later one is picked.
                    short[] firstBuilding = (short[]) buildingList.elementAt(buildingList.size() / 2);
                    labelTable.put(typeKey, firstBuilding);
                }
            }
        tempHash.clear();
    }
    /**
     * colIdx is the row being painted. A label is drawn only in its own row and only inside the
     * widened visible range, anchored at the centre of its tile. buildingSubtitles is not filled
     * by setBuildings and needs an entry for each placement index.
     */
    public void paintLabels(Graphics g, int colIdx) {
         if (getInstance().labelTable != null) {
          for (Enumeration e = getInstance().labelTable.keys();            
              e.hasMoreElements(); ) {       
            short key = ((Short) e.nextElement()).shortValue();   
            short[] labelData = (short[]) getInstance().labelTable.get(new Short(key)); 
            int labelX = labelData[0] * 16 - GameData.getInstance().mapX + 8;              
            int labelY = labelData[1] * 16 - GameData.getInstance().mapY + 8; 

            // 只在可视区域内渲染标签
            if ((key < 10000) && 
                (labelData[1] >= firstRow) && 
                (labelData[1] <= lastRow) && 
                (labelData[0] >= firstCol) && 
                (labelData[0] <= lastCol) && 
                (colIdx == labelData[1])) {
              transportSprite.draw(g, labelX, labelY);
              String title = this.buildingTitles[labelData[2]]; 
              int textY = labelY;
              // Texts of type-0 buildings sit 4 pixels below the anchor; other types are lifted by
              // labelOffset. The subtitle goes one font height below the title, and both are
              // centred by half their string width.
              if (buildingTypes[labelData[2]] == 0) {
                textY += 4;
              } 
              else {
                textY -= labelOffset;
              }

              int strWidth = GameConfig.defaultFont.stringWidth(title);
              TextUtil.drawOutlinedText(g, 16711680, 16776960, title, labelX - (strWidth >> 1), textY, 20);
              String subtitle = this.buildingSubtitles[labelData[2]];
              strWidth = GameConfig.defaultFont.stringWidth(subtitle);
              TextUtil.drawOutlinedText(g, 16711680, 16776960, subtitle, labelX - (strWidth >> 1), textY + GameConfig.fontHeight, 20);
            } 
          }                     
        }
      }
     //endregion

     //region Scrolling - 地图滚动
     /**
      * 向左滚动地图
      * <p>
      * 更新水平滚动偏移，并据此更新可见列范围。
      *
      * @param moveSpeed 移动的像素数（负值）
      */
     private void scrollLeft(int moveSpeed) {
         // 更新水平滚动偏移
         GameData.getInstance().mapX = (short) (GameData.getInstance().mapX + moveSpeed);

         // No bounds check is made here, because scrollBy has already clamped dx to the left edge.
         byte newTileX = (byte) (GameData.getInstance().mapX / 16);
         byte oldTileX = (byte) ((GameData.getInstance().mapX - moveSpeed) / 16 + partialTile(GameData.getInstance().mapX - moveSpeed));
         byte newTileY = (byte) (GameData.getInstance().mapY / 16);
         byte oldTileY = (byte) ((GameData.getInstance().mapY + viewHeight) / 16 + partialTile(GameData.getInstance().mapY + viewHeight));

         // 计算列偏移量并更新列起始和结束位置
         byte colOffset = (byte) (tileColStart - newTileX);
         // The start moves to the tile under the new left edge, and the end moves by the same
         // amount, so the width stays visibleCols. Example: start 5 with mapX going from 80 to 76
         // gives tile 4 and an offset of 1.
         tileColStart = (byte) (tileColStart - colOffset);
         tileColEnd = (byte) (tileColEnd - colOffset);
         // 计算可见列范围（两侧各加一列缓冲）
         firstCol = (byte) (tileColStart - 1);
         firstCol = firstCol < 0 ? 0 : firstCol;
         lastCol = (byte) (tileColEnd + 1);
         lastCol = lastCol > mapCols ? mapCols : lastCol;


     }

     /**
      * 向上滚动地图
      * <p>
      * 更新垂直滚动偏移，并据此更新可见行范围。
      *
      * @param param 移动的像素数（负值）
      */
     private void scrollUp(int param) {
         // 更新垂直滚动偏移
         GameData.getInstance().mapY = (short) (GameData.getInstance().mapY + param);

         byte newTileY = (byte) (GameData.getInstance().mapY / 16);
         byte oldTileY = (byte) ((GameData.getInstance().mapY - param) / 16 + partialTile(GameData.getInstance().mapY - param));
         byte newTileX = (byte) (GameData.getInstance().mapX / 16);
         byte oldTileX = (byte) ((GameData.getInstance().mapX + viewWidth) / 16 + partialTile(GameData.getInstance().mapX + viewWidth));

         // 计算行偏移量并更新行起始和结束位置
         byte rowOffset = (byte) (tileRowStart - newTileY);
         // Same shift as scrollLeft, applied to rows. scrollBy has already clamped dy to the top
         // edge.
         tileRowStart = (byte) (tileRowStart - rowOffset);
         tileRowEnd = (byte) (tileRowEnd - rowOffset);
         // 计算可见行范围（上下各加一行缓冲）
         firstRow = (byte) (tileRowStart - 1);
         firstRow = firstRow < 0 ? 0 : firstRow;
         lastRow = (byte) (tileRowEnd + 1);
         lastRow = lastRow > mapRows ? mapRows : lastRow;

     }

     /**
      * 向右滚动地图
      * <p>
      * 未超出地图右边界时更新水平滚动偏移，并据此更新可见列范围。
      *
      * @param moveSpeed 移动的像素数
      */
     private void scrollRight(int moveSpeed) {
         if (moveSpeed % 2 == 0) {
         }

         // 边界检查：确保移动后不会超出地图右边界
         if (GameData.getInstance().mapX + moveSpeed < getInstance().mapCols * 16 - Scene.maxScrollX) {
             GameData.getInstance().mapX = (short) (GameData.getInstance().mapX + moveSpeed);
         }

         byte newTileX = (byte) ((GameData.getInstance().mapX + viewWidth - moveSpeed - 1) / 16);
         byte oldTileX = (byte) ((GameData.getInstance().mapX + viewWidth) / 16 + partialTile(GameData.getInstance().mapX + viewWidth));
         byte newTileY = (byte) (GameData.getInstance().mapY / 16);
         byte oldTileY = (byte) ((GameData.getInstance().mapY + viewHeight) / 16 + partialTile(GameData.getInstance().mapY + viewHeight));

         // 计算新的列起始和结束位置
         byte colOffset = (byte) (oldTileX - tileColEnd);
         tileColStart = (byte) (tileColStart + colOffset);
         tileColEnd = (byte) (tileColEnd + colOffset);
         // 计算可见列范围（两侧各加一列缓冲）
         firstCol = (byte) (tileColStart - 1);
         firstCol = firstCol < 0 ? 0 : firstCol;
         lastCol = (byte) (tileColEnd + 1);
         lastCol = lastCol > mapCols ? mapCols : lastCol;


     }

     /**
      * 向下滚动地图
      * <p>
      * 未超出地图底边界时更新垂直滚动偏移，并据此更新可见行范围。
      *
      * @param moveSpeed 移动的像素数
      */
     private void scrollDown(int moveSpeed) {
         // 边界检查：确保移动后不会超出地图底边界
         if (GameData.getInstance().mapY + moveSpeed < getInstance().mapRows * 16 - Scene.maxScrollY) {
             // The offset moves only while it stays below mapRows*16 - Scene.maxScrollY, and the
             // row range is realigned to the bottom edge as in scrollRight.
             GameData.getInstance().mapY = (short) (GameData.getInstance().mapY + moveSpeed);
         }

         byte newTileY = (byte) ((GameData.getInstance().mapY + viewHeight - moveSpeed) / 16);
         byte oldTileY = (byte) ((GameData.getInstance().mapY + viewHeight) / 16 + partialTile(GameData.getInstance().mapY + viewHeight));
         byte newTileX = (byte) (GameData.getInstance().mapX / 16);
         byte oldTileX = (byte) ((GameData.getInstance().mapX + viewWidth) / 16 + partialTile(GameData.getInstance().mapX + viewWidth));

         // 计算新的行起始和结束位置
         byte rowOffset = (byte) (oldTileY - tileRowEnd);
         tileRowStart = (byte) (tileRowStart + rowOffset);
         tileRowEnd = (byte) (tileRowEnd + rowOffset);
         // 计算可见行范围（上下各加一行缓冲）
         firstRow = (byte) (tileRowStart - 1);
         firstRow = firstRow < 0 ? 0 : firstRow;
         lastRow = (byte) (tileRowEnd + 1);
         lastRow = lastRow > mapRows ? mapRows : lastRow;


     }

     /**
      * 部分瓦片计算
      * <p>
      * 像素尺寸能被16整除返回0，否则返回1。
      *
      * @param pixelSize 像素尺寸
      * @return 0或1
      */
     private byte partialTile(int pixelSize) {
         // Examples: 176 gives 0 and 170 gives 1. A negative size such as -4 also gives 1, because
         // Java's % keeps the sign.
         return (byte) (pixelSize % 16 == 0 ? 0 : 1);
     }

     /**
      * x and y are tile coordinates. The view is first clamped to the map less the viewport, then
      * to one tile less than the map minus the board size, and then floored at 0 for maps smaller
      * than the board.
      */
     public void centerOn(int x, int y) {
         Scene.scrolled = true;

         // 计算居中位置
         int centerX = x * 16 + 8 - viewWidth / 2;
         if (centerX < 0) {
             centerX = 0;  // 不能超过左边界
         } else if (centerX + viewWidth > GameData.getInstance().mapWidth) {
             centerX = GameData.getInstance().mapWidth - viewWidth;
         }

         int centerY = y * 16 + 8 - viewHeight / 2;
         if (centerY < 0) {
             centerY = 0;
         } else if (centerY + viewHeight > GameData.getInstance().mapHeight) {
             centerY = GameData.getInstance().mapHeight - viewHeight;
         }
         // 最终边界检查
         if (centerX > (getInstance().mapCols - 1) * 16 - GameConfig.boardWidth) {
             // Example: mapCols 40, viewWidth 176 and x 39 give 544, then 464 from the first
             // clamp, then 448 here. startCol becomes 28 and endCol 28 + visibleCols.
             centerX = (getInstance().mapCols - 1) * 16 - GameConfig.boardWidth;
         }
         if (centerX < 0) {
             centerX = 0;
         }
         GameData.getInstance().mapX = (short) centerX;
         if (centerY > (getInstance().mapRows - 1) * 16 - GameConfig.boardHeight) {
             centerY = (getInstance().mapRows - 1) * 16 - GameConfig.boardHeight;
         }
         if (centerY < 0) {
             centerY = 0;
         }

         GameData.getInstance().mapY = (short) centerY;

         // 更新瓦片渲染范围
         byte startCol = (byte) (centerX / 16);
         byte endCol = (byte) (startCol + visibleCols);

         byte startRow = (byte) (centerY / 16);
         byte endRow = (byte) (startRow + visibleRows);

         tileColStart = startCol;
         tileColEnd = endCol;
         tileRowStart = startRow;
         tileRowEnd = endRow;
         firstRow = (byte) (tileRowStart - 1);
         firstRow = firstRow < 0 ? 0 : firstRow;
         lastRow = (byte) (tileRowEnd + 1);
         lastRow = lastRow > mapRows ? mapRows : lastRow;

         firstCol = (byte) (tileColStart - 1);
         firstCol = firstCol < 0 ? 0 : firstCol;
         lastCol = (byte) (tileColEnd + 1);
         lastCol = lastCol > mapCols ? mapCols : lastCol;
     }
     /**
      * Clamps dx and dy to the map edges, then applies only one axis. A nonzero dx wins, so a
      * diagonal call moves only horizontally. Example: mapX 10 with dx -16 becomes dx -10 and
      * leaves mapX at 0.
      */
     public void scrollBy(int dx, int dy) {
         // 边界检查：确保移动后不会超出地图左边界
         if (GameData.getInstance().mapX + dx < 0) {
             // 如果会超出左边界，调整移动距离至最大边界
             dx = -GameData.getInstance().mapX;
         } else if (GameData.getInstance().mapX + viewWidth + dx > GameData.getInstance().mapWidth) {
             // 如果会超出右边界，调整移动距离至最大边界
             dx = GameData.getInstance().mapWidth - (GameData.getInstance().mapX + viewWidth);
         }

         // 边界检查：确保移动后不会超出地图上边界
         if (GameData.getInstance().mapY + dy < 0) {
             // 如果会超出上边界，调整移动距离至最大边界
             dy = -GameData.getInstance().mapY;
         } else if (GameData.getInstance().mapY + viewHeight + dy > GameData.getInstance().mapHeight) {
             // 如果会超出下边界，调整移动距离至最大边界
             dy = GameData.getInstance().mapHeight - (GameData.getInstance().mapY + viewHeight);
         }

         // 根据移动方向调用相应的滚动方法
         if (dx < 0) {
             // 向左移动
             scrollLeft(dx);
         } else if (dx > 0) {
             // 向右移动
             scrollRight(dx);
         } else if (dy < 0) {
             // 向上移动
             scrollUp(dy);
         } else if (dy > 0) {
             // 向下移动
             scrollDown(dy);
         }
     }
     /**
      * This writes the area/world map crop (GameData.tileX/tileY, which GameHud subtracts when it
      * draws the map), not mapX/mapY. x and y are pixel positions to centre on, and the
      * upper bound is the map size minus the full viewport.
      */
     public void clampView(int x, int y, int mapW, int mapH) {
         // 计算原始X坐标（居中位置）

         int viewX = x  - viewWidth / 2;
         // Example: x 300, mapW 400 and viewWidth 176 give 212. That passes the first bound (212 +
         // 176 ≤ 400), and with a board width of 176 also passes the second (212 ≤ 224).
         if (viewX < 0) {
             // 坐标小于0时，设置为0
             viewX =  0;
         } else if (viewX  + viewWidth > mapW) {
             // 坐标超出地图时，设置为最大值
             viewX =  mapW - viewWidth;
         }

         // 计算原始Y坐标（居中位置）
         int viewY = y - viewHeight / 2;
         if (viewY < 0) {
             // 坐标小于0时，设置为0
             viewY =  0;
         } else if (viewY + viewHeight > mapH) {
             // 坐标超出地图时，设置为最大值
             viewY = mapH - viewHeight;
         }
         // 考虑滚动范围的X坐标调整
         if (viewX  > mapW - GameConfig.boardWidth) {
             // 如果超出最大滚动范围，调整到边界
             viewX = mapW - GameConfig.boardWidth;
         }
         // 确保不小于0
         if (viewX < 0) {
             viewX = 0;
         }

         GameData.getInstance().tileX = (short) viewX;

         // 考虑滚动范围的Y坐标调整
         if (viewY > mapH - GameConfig.boardHeight) {
             // 如果超出最大滚动范围，调整到边界
             viewY = mapH - GameConfig.boardHeight;
         }
         // 确保不小于0
         if (viewY < 0) {
             viewY = 0;
         }

         GameData.getInstance().tileY = (short) viewY;
     }
     //endregion

     /**
      * 设置当前地图 - 地图ID改变时清除旧地图的相关数据
      *
      * @param mapId   地图ID
      * @param mapName 地图名称
      */
     public void setMap(short mapId, String mapName) {
         // The name is always stored. The sprite and tile tables are dropped only when the id
         // changes, so reloading the same id keeps them.
         this.mapName = mapName;
         // 如果地图ID改变，则更新地图数据
         if (this.mapId != mapId) {
             this.mapId = mapId;
             // 清除地图精灵
             mapSprite = null;

             // 重置地图状态
             tileAttrs = null;
             tileIndex = null;
             tileNames = null;
         }

     }
    /**
     * 清除地图 - 清除当前地图的数据、资源和效果状态
     */
    public void clearMap() {
        // Drops the per-map data, images and cursor state. The grid and the hasBuildings/hasCarry
        // flags are left for initMap to reset.
        hasRoute = false;
        // 重置效果状态
        effectInfinite = false;

        mapImage = null;
        // 清除图片和图形资源
        mapImage = null;
        transportSprite = null;
        graphics = null;
        // 清除地图数据和瓦片数据
        mapData = null;
        groundLayer = null;
        rawTiles = null;

        animTable = null;              // 清除动画表
        routeTable = null;             // 清除建筑点表
        carryCells = null;                // 清除搬运点数据
        buildingPlacements = null;        // 清除建筑位置数据

        buildingTypes = null;
        buildingTitles = null;

        buildingImages = null;

        buildingSize = null;    // 清除建筑尺寸数组
        routeIndex = null;       // 清除每行建筑点索引

        carryImage = null;
        blockedCells = null;
        reserved = null;
        occupancy = null;

        // 清除光标效果
        effectTimer = 0;
        targetKind = 0;
        targetId = 0;

        pixels = null;
        // Cleared in place rather than replaced, so the same table object stays in use.
        labelTable.clear();            // 清除标签表

    }
   /**
     * Update animation state
     */
    public void update(int dt) {
        // Tile frames advance on every second call. Each cell's frame wraps at its count, so a
        // count of 3 cycles 0, 1, 2, 0, and needsRepaint is raised after each advance.
        if (animating) {
            frame++;
            if (frame >= 2) {
                frame = 0;
                for (int i = 0; i < animTable.length; i++) {
                    animTable[i][4]++;
                    if (animTable[i][4] >= animTable[i][3]) {
                        animTable[i][4] = 0;
                    }
                }
                needsRepaint = true;
            }
        }


        if (transportSprite != null) {
            if (getInstance().labelTable != null) {
                // The label sprite advances once per call, and only when at least one label lies
                // in the widened visible range.
                for (Enumeration e = getInstance().labelTable.keys(); e.hasMoreElements(); ) {
                    short key = (Short)e.nextElement();
                    short[] lb = (short[])getInstance().labelTable.get(new Short((short)key));
                    if ((key < 10000)) {
                        if (lb[1] >= firstRow && lb[1] <= lastRow && lb[0] >= firstCol && lb[0] <= lastCol) {
                            if (transportSprite != null) {
                                // 有可见标签时只推进一次动画
                                transportSprite.update();
                                break;
                            }
                        }
                    }
                }
            }
        }
        // 更新光标效果计时
        if (effectTimer > 0 && !effectInfinite) {
            // Skipped entirely in infinite mode, where the timer stays at 1. While a target is
            // set, the cursor is re-centred on it each tick, and a vanished target sets -1 to end
            // the effect at once.
            effectTimer -= dt;
            if (targetKind != 0) {
                boolean stillExists = moveCursorToTarget();
                if (!stillExists) {
                    effectTimer = -1;
                }
            }
            // Ending clears the target and the pixel block; paint stops drawing the cursor because
            // the timer is no longer positive.
            if (effectTimer <= 0) {
                targetKind = 0;
                targetId = 0;
                pixels = null;
            }
        }

    }
     /**
     * 是否与视图相交
     * @param x 世界坐标X
     * @param w 宽度
     * @param y 世界坐标Y
     * @param h 高度
     * @return true 则与视图相交
     */
    public boolean intersectsView(int x, int w, int y, int h) {
        return overlapsView(x, w, y, h, 0);
    }
    public boolean isEntityVisible(Role actor) {
        // The margin is a tenth of the view width, for example 17 for a width of 176.
        int margin = viewWidth / 10;
        return overlapsView(actor.pixelX, actor.hitboxW, actor.pixelY, actor.hitboxH, margin);
    }
     public boolean overlapsView(int x, int w, int y, int h, int margin) {
         // x and y are treated as a centre, padded by half the size plus the margin. The left and
         // bottom bounds are exclusive, and the right and top bounds inclusive. Example: mapX 100,
         // w 32 and margin 0 accept x from 85 through 292.
         if (x <= GameData.getInstance().mapX - (w / 2) - margin
            || x > GameData.getInstance().mapX + viewWidth + (w / 2) + margin
            || y < GameData.getInstance().mapY - (h / 2) - margin
            || y >= GameData.getInstance().mapY + viewHeight + (h / 2) + margin) {
           return false;
         }
         return true;
    }
    public boolean overlapsWithMargin(int bx, int bw, int by, int bh, int margin1, int margin2) {
        // Pads each side by the full width or height plus margin1, with all bounds inclusive.
        if (bx >= GameData.getInstance().mapX - bw - margin1
                && bx <= GameData.getInstance().mapX + viewWidth + bw + margin1
                && by >= GameData.getInstance().mapY - bh - margin1
                && by <= GameData.getInstance().mapY + viewHeight + bh + margin1) {
            return true;
        }
        return false;
    }
    /**
     * Checks run in this order: map bounds, negative grid code, the blockedCells [y, x] list (a
     * linear scan), then occupancy value 2. Carry and building cells have positive codes and count
     * as walkable unless one of those checks blocks them.
     */
    public boolean isWalkable(int x, int y) {
        if (x < 0 || x >= mapCols) {
            return false;
        }
        if (y < 0 || y >= mapRows) {
            return false;
        }
        if (grid[y][x] < 0) {
            return false;
        }
        if (blockedCells != null) {
            int i = 0;
            while (i < blockedCells.length) {
                if (blockedCells[i][0] == y && blockedCells[i][1] == x) {
                    return false;
                }
                ++i;
            }
        }
        if (occupancy != null && occupancy[y][x] == 2) {
            return false;
        }
        return true;
    }
    /**
     * Checks the same bounds and negative grid code as isWalkable, but ignores blockedCells and
     * occupancy.
     */
    public boolean isInside(int x, int y) {
        if (x < 0 || x >= mapCols) {
            return false;
        }
        if (y < 0 || y >= mapRows) {
            return false;
        }
        if (grid[y][x] < 0) {
            return false;
        }
        return true;
    }
  public void setCursor(byte x, byte y, byte width, byte height, short duration, int color) {
     // A duration of 0 only moves the rectangle and leaves the timer and pixels as they are. A
     // duration of -1 becomes an endless effect held at 1.
     if (duration != 0) {
       this.effectInfinite = false;
       this.pixels = DrawUtil.createPixels(16, 16, color);
       this.effectTimer = duration;
       if (this.effectTimer == (short)-1) {
         this.effectTimer = (short)1;
         this.effectInfinite = true;
       } 
     } 
    // A negative corner trims the size. Example: x -2 with width 5 becomes x 0 with width 3, so
    // the end is 3. The end is then clamped to the map size in tiles.
    if (x < 0) {
         width += x;  
         x = (byte)(0);
       } 

       if (y < 0) {   
         height += y;  
         y = (byte)(0);
       } 
     this.drawX = x; 
     this.drawY = y; 

     this.drawEndX = (byte)(this.drawX + width); 
     this.drawEndY = (byte)(this.drawY + height); 


    if (this.drawEndX > mapCols)     {   
      this.drawEndX = mapCols; 
    }      
     if (this.drawEndY > mapRows) {  
       this.drawEndY = mapRows;
     }       
   }  
    public boolean moveCursorToTarget() {
    Role target = null;

    // targetKind 2 looks up npcTable (units) and 3 mapTable (marks), both keyed by Integer id. Any other
    // kind finds nothing.
    if (this.targetKind == 2) {
      if (GameData.getInstance().npcTable != null) 
        target = (Role) GameData.getInstance().npcTable.get(new Integer((int)this.targetId));
    } 
    else if (this.targetKind == 3) {
      if (GameData.getInstance().mapTable != null) {
        target = (Role)GameData.getInstance().mapTable.get((Integer)new Integer(this.targetId));
      }
    } 


    if (target == null) {
      return false;
    }

    // Centres the rectangle on the target's tile by subtracting half the cursor size. Duration 0
    // keeps the running countdown.
    setCursor((byte)(target.tileX - this.cursorW / 2), (byte)(target.tileY - this.cursorH / 2),this.cursorW, this.cursorH, (short)0, 1144385017);

    return true; 
    }
  private void paintCursor(Graphics g) {      
        // Covers cells drawX..drawEndX-1 by drawY..drawEndY-1, each offset by the scroll position.
        // The visibility test uses the rectangle's top-left cell, so the whole rectangle is drawn
        // or none of it.
        for (byte hx = this.drawX; hx < this.drawEndX; hx++) { 
        for (byte hy = this.drawY; hy < this.drawEndY; hy++) { 
        if (this.drawY >= firstRow && this.drawY <= lastRow && this.drawX >= firstCol && this.drawX <= lastCol) {
          g.drawRGB(pixels, 0, 16, hx * 16 - GameData.getInstance().mapX, hy * 16 - GameData.getInstance().mapY, 16, 16, true);      
        }
      }
    }
  }
    public boolean canInteract(byte vipBonus) {
        // Returns false without a hero or when the hero's vipLevel equals the argument. Otherwise
        // only stages 1 and 2 allow interaction.
        if (Hero.instance == null) {
            return false;
        }
        if (Hero.instance.vipLevel == vipBonus) {
            return false;
        }
        if (stage == 1 || stage == 2) {
            return true;
        } else if (stage == 3 || stage == 4) {
            return false;
        }
        return false;
    }

    public byte findNearbyBuildingType(byte centerX, byte centerY) {
        // Scans a 5x5 square around the centre, column by column, skipping cells off the map, and
        // returns the first nonzero type. Example: centre (3, 3) scans x 1..5, each over y 1..5.
        for (byte checkX = (byte)(centerX - 2); checkX < centerX + 3; checkX++) {
            for (byte checkY = (byte)(centerY - 2); checkY < centerY + 3; checkY++) {
                if (checkX < 0 || checkX >= mapCols || checkY < 0 || checkY >= mapRows) {
                    continue;
                }
                byte buildingType = getBuildingType(checkX, checkY);
                if (buildingType != 0) {
                    return buildingType;
                }
            }
        }
        return 0;
    }

    private byte getBuildingType(byte x, byte y) {
        short tileValue = grid[y][x];

        // Only enabled building codes 201..9999 count. The type then comes from the placement at
        // the same cell, found by a linear search.
        if (tileValue > 0 && tileValue >= 201 && tileValue < 10000) {
            // 查找具体的建筑类型
            for (int i = 0; i < buildingPlacements.length; i++) {
                if (x == buildingPlacements[i][0] && y == buildingPlacements[i][1]) {
                    return buildingTypes[i];
                }
            }
        }
        return 0;
    }
    public int findHitIndex(short[][] positions, short[]  posAt, byte range) {
        int index = -1;
        int[] targetRect = new int[4];
        // Builds a range-by-range square whose top-left corner is posAt minus half the range.
        // Example: posAt (100, 60) with range 20 gives x 90, y 50, w 20, h 20.
        targetRect[0] = posAt[0] - range / 2;
        targetRect[1] = posAt[1] - range / 2;
        targetRect[2] = range;
        targetRect[3] = range;
        // With a null array, or one holding at most one position, the method returns -1 without
        // testing. Otherwise it returns the first index that NumberUtil.isInsideRect accepts.
        if (positions == null || positions.length <= 1) {
            return index;
        }
        for (int i = 0; i < positions.length; i++) {
            if (NumberUtil.isInsideRect(targetRect, positions[i][0], 1, positions[i][1], 1, 0)) {
                return i;
            }
        }
        return index;
    }
    public void moveCursor(int command, short[][] positions, short[] cursorPos, int mapWidth, int mapHeight, int moveSpeed) {
        int offsetX = 0;    // X轴偏移量
        int offsetY = 0;    // Y轴偏移量
        boolean stateChanged = false;  // 状态是否变化
        // 根据按键方向设置偏移量
        if (command == 3) {
            offsetX -= moveSpeed;
        } else if (command == 4) {
            offsetX += moveSpeed;
        } else if (command == 1) {
            offsetY -= moveSpeed;
        } else if (command == 2) {
            offsetY += moveSpeed;
        }
        // Each axis moves only if the result stays within 0..size, inclusive. An axis with offset
        // 0 also passes, so clampView runs whenever the position is in range. Example: x 5 with
        // speed 8 going left is refused, yet the zero y step still triggers clampView.
        if (cursorPos[0] + offsetX >= 0 && cursorPos[0] + offsetX <= mapWidth) {
            cursorPos[0] += offsetX;
            stateChanged = true;
        }
        // Y轴移动处理
        if (cursorPos[1] + offsetY >= 0 && cursorPos[1] + offsetY <= mapHeight) {
            cursorPos[1] += offsetY;
            stateChanged = true;
        }
        if (stateChanged) {
            getInstance().clampView(cursorPos[0], cursorPos[1], mapWidth, mapHeight);
        }
    }
}
