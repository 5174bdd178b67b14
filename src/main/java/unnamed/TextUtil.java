/*
 * Lays out and draws text on MIDP screens. wrapLines splits a string into rows no wider than a
 * pixel width: it records row ends in the shared breakOffsets through findBreak and addBreak, then
 * moves a word cut at a row end onto the next row. The drawing methods clip to a box and either
 * page through rows or scroll them by GameCanvas.frameCount, which resetScroll rewinds.
 * expandPlaceholders replaces #-tokens before display, and the shadow and outline helpers draw one
 * string several times at one-pixel offsets.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextUtil {
    /**
     * Entries 2 and 3 supply the #ZZ text in expandPlaceholders.
     */
    static final StringTable faceDict = new StringTable("TempFaceDictOne.bin");
    /**
     * wrapLines keeps its work in these statics, so it is synchronized: the game thread wraps text,
     * and so does the packet thread when an answer opens a screen. Both are set to null when it
     * returns.
     */
    static String text;
    /**
     * Row-end offsets in order; a zero marks an unused slot, so the first zero ends the list and
     * offset 0 is never stored.
     */
    static short[] breakOffsets;
    /**
     * Rows from the last drawWrapped call; wrapLines uses its own local of this name.
     */
    private static String[] lines;
    public static int lastPage = 1;
    public static int currentPage = 0;
    public static int pageCount;
    public static Sprite[] pageButtons = null;
    public static boolean showPageButtons = true;
    private static int textWidth;

    public static short getRightEdge() {
        return (short)(GameConfig.screenWidth - 24);
    }

    /**
     * Twenty pixels inside getRightEdge: on a 240-pixel screen, 216 and 196.
     */
    public static short getInnerRightEdge() {
        return (short)(GameConfig.screenWidth - 24 - 20);
    }

    /**
     * Null gives null, and a width narrower than one space gives the source as its only row.
     * Otherwise rows are measured with the default font from the last break onward.
     */
    public static synchronized String[] wrapLines(String source, int maxWidth) {
        if (source == null) {
            return null;
        } else if (maxWidth < GameConfig.spaceWidth) {
            return new String[]{source};
        } else {
            text = source;
            short len = (short)text.length();
            short start = 0;
            // step guesses characters per row as if each were a space wide: maxWidth 100 with
            // spaceWidth 4 gives 26. addBreak grows the array if the len/step+1 slots run out.
            byte step = (byte)(maxWidth / GameConfig.spaceWidth + 1);
            breakOffsets = new short[len / step + 1];
            short end = (short)(start + step);
            // 1 while the candidate line grows, 2 while it shrinks
            int mode = 0;

            // If start..end fits, end grows until it doesn't and the break goes at end-1; if it
            // doesn't fit, end shrinks until it does and the break goes there.
            while(true) {
                if (end < len && end >= 0) {
                    if (GameConfig.defaultFont.stringWidth(text.substring(start, end)) <= maxWidth) {
                        if (mode == 2) {
                            mode = 0;
                            start = findBreak(end);
                            end = (short)(start + step);
                            // Keeps substring in range; once end grows to len, the tail step below
                            // takes over.
                            if (end >= len) {
                                end = (short)(len - 1);
                            }
                            continue;
                        }

                        if (mode == 0) {
                            mode = 1;
                        }

                        ++end;
                        continue;
                    }

                    if (mode == 1) {
                        short brk = (short)(end - 1);
                        mode = 0;
                        start = findBreak(brk);
                        end = (short)(start + step);
                        if (end >= len) {
                            end = (short)(len - 1);
                        }
                        continue;
                    }

                    if (mode == 0) {
                        mode = 2;
                    }

                    --end;
                    continue;
                }

                // For the last stretch, the break is len unless the text is too wide, in which
                // case it is the longest prefix that fits, found by scanning back from len.
                short brk = len;
                if (GameConfig.defaultFont.stringWidth(text.substring(start, len)) > maxWidth) {
                    for(short pos = len; pos >= start; --pos) {
                        if (GameConfig.defaultFont.stringWidth(text.substring(start, pos)) <= maxWidth) {
                            brk = pos;
                            break;
                        }
                    }
                }

                short next = findBreak(brk);
                // Finished when the next row would start at len; otherwise end is still past the
                // text, so the loop comes straight back to this tail step from next.
                if (next == len) {
                    int size;
                    for(size = 0; size < breakOffsets.length; ++size) {
                        if (breakOffsets[size] == 0) {
                            short[] oldOffsets = breakOffsets;
                            breakOffsets = new short[size];
                            System.arraycopy(oldOffsets, 0, breakOffsets, 0, size);
                            break;
                        }
                    }

                    String[] lines = new String[breakOffsets.length];
                    short pos = 0;
                    // carry holds a word cut at the previous row's end and is put in front of the
                    // next row.
                    String carry = "";

                    int k;
                    for(k = 0; k < breakOffsets.length; ++k) {
                        lines[k] = carry + text.substring(pos, breakOffsets[k]);
                        carry = "";
                        // A newline at a row's end is dropped. A row ending mid-word, when the
                        // next row doesn't start with a space, passes characters from its end to
                        // carry until it ends with a space or , . ! ? : ; so "hello wo" and "rld"
                        // become "hello " and "world". With no such character the whole row moves
                        // and it stays empty.
                        if (lines[k].endsWith("\n")) {
                            lines[k] = lines[k].substring(0, lines[k].length() - 1);
                        } else if (!lines[k].endsWith(" ") && !lines[k].endsWith(",") && !lines[k].endsWith(".") && !lines[k].endsWith("!") && !lines[k].endsWith("?") && !lines[k].endsWith(":") && !lines[k].endsWith(";") && k + 1 < breakOffsets.length) {
                            // Only a look at the next row's raw text; the next pass rebuilds
                            // lines[k+1] from carry.
                            lines[k + 1] = text.substring(breakOffsets[k], breakOffsets[k + 1]);
                            if (lines[k + 1].indexOf(" ") != 0) {
                                size = lines[k].length();

                                for(int ci = 0; ci < size; ++ci) {
                                    carry = lines[k].substring(lines[k].length() - 1, lines[k].length()) + carry;
                                    if (lines[k].length() == 1) {
                                        lines[k] = "";
                                    } else {
                                        lines[k] = lines[k].substring(0, lines[k].length() - 1);
                                    }

                                    if (lines[k].endsWith(" ") || lines[k].endsWith(",") || lines[k].endsWith(".") || lines[k].endsWith("!") || lines[k].endsWith("?") || lines[k].endsWith(":") || lines[k].endsWith(";")) {
                                        break;
                                    }
                                }
                            }
                        } else {
                            carry = "";
                        }

                        pos = breakOffsets[k];
                    }

                    text = null;
                    breakOffsets = null;
                    String[] result = lines;
                    return result;
                }

                start = next;
            }
        }
    }

    /**
     * Records where a row measured up to from ends, and returns where the next row starts. A
     * newline between the last break (0 if none) and from ends the row just after it; otherwise
     * from is recorded and returned.
     */
    private static short findBreak(short from) {
        int last;
        for(last = breakOffsets.length - 1; last >= 0 && breakOffsets[last] == 0; --last) {
        }

        short lastBreak = 0;
        if (last != -1) {
            lastBreak = breakOffsets[last];
        }

        short nl = (short)text.substring(lastBreak, from).indexOf("\n");
        if (nl != -1) {
            // For a newline at the row start: if the previous row also ended on a newline, it
            // becomes an empty row. Otherwise the previous break moves past it, or the first break
            // becomes 1 when there is none yet.
            if (nl == 0) {
                if (last != -1) {
                    if (breakOffsets[last] != 0) {
                        if (text.substring(breakOffsets[last] - 1, breakOffsets[last]).equals("\n")) {
                            addBreak((short)(lastBreak + nl + 1));
                            return (short)(lastBreak + nl + 1);
                        }

                        ++breakOffsets[last];
                    }
                } else {
                    ++breakOffsets[0];
                }
            } else {
                addBreak((short)(lastBreak + nl + 1));
            }

            return (short)(lastBreak + nl + 1);
        } else {
            addBreak(from);
            return from;
        }
    }

    /**
     * Fills the first zero slot; when every slot is in use, copies into an array one slot longer.
     */
    private static void addBreak(short offset) {
        for(int k = 0; k < breakOffsets.length; ++k) {
            if (breakOffsets[k] == 0) {
                breakOffsets[k] = offset;
                return;
            }
        }

        short[] old = breakOffsets;
        breakOffsets = new short[old.length + 1];
        System.arraycopy(old, 0, breakOffsets, 0, old.length);
        breakOffsets[breakOffsets.length - 1] = offset;
    }

    public static void drawWrapped(Graphics graphics, String str, int x, int y, int width, int height, int color, int anchor) {
        if (str == null) {
            return;
        } else {
            lines = wrapLines(str, width);
            if (lines != null) {
                drawScrollingLinesDown(graphics, lines, x, y, height, color, anchor);
            }

        }
    }

    public static void drawScrollingLinesDown(Graphics graphics, String[] rows, int x, int y, int height, int color, int anchor) {
        if (rows == null) {
            return;
        }

        int lx = x;
        int ly = y;
        // A block taller than the box moves up one pixel per frameCount step, starting at the box
        // bottom and wrapping once it has cleared the top. Five 12-pixel rows in a 40-pixel box
        // repeat every 100 counts, with ly from y+40 down to y-59.
        if (rows.length * GameConfig.fontHeight > height) {
            ly = y + height - (int)(GameCanvas.frameCount % (long)(rows.length * GameConfig.fontHeight + height));
        }

        // Clips to the box height plus 4, from x to the right edge, then restores a full-screen
        // clip.
        DrawUtil.setClip(x, y, GameConfig.screenWidth, height + 4);

        for(byte r = 0; r < rows.length; ++r) {
            DrawUtil.drawString(rows[r], lx, ly + r * GameConfig.fontHeight, color, anchor);
        }

        DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static void drawScrollingLinesUp(Graphics graphics, String[] rows, int x, int y, int height, int color, int anchor) {
        if (rows == null) {
            return;
        }

        int lx = x;
        int ly = y;
        // Scrolls up from the box top, holding still for the first 1/16 of each cycle: with 60
        // pixels of rows, counts 0 to 2 of every 60 stay at y.
        if (rows.length * GameConfig.fontHeight > height && GameCanvas.frameCount % (long)(rows.length * GameConfig.fontHeight) >= (long)(rows.length * GameConfig.fontHeight >> 4)) {
            ly = y - (int)(GameCanvas.frameCount % (long)(rows.length * GameConfig.fontHeight));
            if (ly < -(rows.length * GameConfig.fontHeight)) {
                ly = height;
            }
        }

        DrawUtil.setClip(x, y, GameConfig.screenWidth, height + 4);

        for(byte r = 0; r < rows.length; ++r) {
            DrawUtil.drawString(rows[r], lx, ly + r * GameConfig.fontHeight, color, anchor);
        }

        DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * count, not items.size(), decides whether paging applies. When paging, one row of the box is
     * kept for the page number and two tab buttons, and drawY moves up by the rows of earlier
     * pages.
     */
    public static void drawPagedList(Graphics graphics, Vector items, int x, int y, int height, byte count, int anchor) {
        if (items == null) {
            return;
        }

        int drawX = x;
        int drawY = y;
        int clipH = height;
        byte lineH = GameConfig.fontHeight;
        if (count * GameConfig.fontHeight > clipH) {
            drawY -= currentPage * pageCount * GameConfig.fontHeight;
            clipH -= lineH;
            pageCount = clipH / GameConfig.fontHeight;
            // Zero-based last page: count 10 at 4 rows per page gives 2, and count 8 gives 1.
            if (count % pageCount == 0) {
                lastPage = count / pageCount - 1;
            } else {
                lastPage = count / pageCount;
            }

            // Loaded on the first paged draw and kept for later calls.
            if (pageButtons == null) {
                pageButtons = new Sprite[2];

                for(int p = 0; p < pageButtons.length; ++p) {
                    pageButtons[p] = ImageLoader.load(1, ImageLoader.resolvePath("tab", p + ""), "tab", "tab", "ui");
                }
            }

            if (showPageButtons) {
                Overlay.getInstance().draw(GameCanvas.screenGraphics, (GameConfig.screenWidth >> 1) - 15, y + height - 10, GameConfig.fontHeight + 12, GameConfig.fontHeight - 5);
            }

            GameHud.getInstance().drawNumber(graphics, currentPage + 1, (GameConfig.screenWidth >> 1) - 2, y + height - 8);
            GameCanvas.getInstance().drawDialogAt(graphics, pageButtons[0], 0, 4, (GameConfig.screenWidth >> 1) - 20, y + height - 4);
            GameCanvas.getInstance().drawDialogAt(graphics, pageButtons[1], -1, 6, (GameConfig.screenWidth >> 1) + 20, y + height - 4);
        }

        DrawUtil.setClip(x, y, GameConfig.screenWidth, clipH);
        int offset = 0;

        for(byte idx = 0; idx < items.size(); ++idx) {
            TextRun run = (TextRun)items.elementAt(idx);
            graphics.setColor(run.color);
            // newLine 1 starts a new row, except on the first run; other runs share the row at
            // their own x.
            if (idx != 0 && run.newLine == 1) {
                offset += GameConfig.fontHeight;
            }

            DrawUtil.drawString(run.text, drawX + run.x, drawY + offset, run.color, anchor);
        }

        DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Restarts every frameCount-driven scroll in this class.
     */
    public static void resetScroll() {
        GameCanvas.frameCount = 0L;
    }

    /**
     * Scrolls left by frameCount modulo the text width when the text is too wide and scroll is
     * set. Mode 0 centres it in the box (anchor 17, HCENTER|TOP), mode 1 starts it at x (20,
     * LEFT|TOP), and mode 2 ends it at x with the box left of x (24, RIGHT|TOP). Other modes draw
     * nothing.
     */
    public static void drawScrollingText(String str, int x, int y, int width, int color, int mode, boolean scroll) {
        if (str == null) {
            return;
        }

        textWidth = GameConfig.defaultFont.stringWidth(str);
        int drawX = x;
        int drawY = y;
        if (textWidth > width && scroll) {
            drawX = x - (int)(GameCanvas.frameCount % (long)textWidth);
        }

        DrawUtil.setClip(x, y, width, GameConfig.fontHeight);
        if (mode == 0) {
            DrawUtil.drawString(str, drawX + (width >> 1), drawY, color, 17);
        } else if (mode == 1) {
            DrawUtil.drawString(str, drawX, drawY, color, 20);
        } else if (mode == 2) {
            DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            DrawUtil.setClip(x - width, y, width, GameConfig.fontHeight);
            DrawUtil.drawString(str, drawX, drawY, color, 24);
        }

        DrawUtil.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Draws shadowColor at (x, y) and one pixel right, then highlightColor one pixel up-left on
     * top; the caller's font and gray level are set back.
     */
    public static void drawShadowText(Graphics graphics, String str, int x, int y, int highlightColor, int shadowColor, int anchor) {
        Font font = graphics.getFont();
        int grayScale = graphics.getGrayScale();
        graphics.setFont(GameConfig.defaultFont);
        graphics.setColor(shadowColor);
        graphics.drawString(str, x, y, anchor);
        graphics.setColor(shadowColor);
        graphics.drawString(str, x + 1, y, anchor);
        graphics.setColor(highlightColor);
        graphics.drawString(str, x - 1, y - 1, anchor);
        graphics.setFont(font);
        graphics.setGrayScale(grayScale);
    }

    /**
     * Draws outlineColor at all eight one-pixel neighbours, then textColor on top, and leaves the
     * color at textColor.
     */
    public static void drawOutlinedText(Graphics graphics, int outlineColor, int textColor, String str, int x, int y, int anchor) {
        int fillColor = textColor;
        graphics.setColor(outlineColor);
        graphics.drawString(str, x, y - 1, anchor);
        graphics.drawString(str, x, y + 1, anchor);
        graphics.drawString(str, x - 1, y, anchor);
        graphics.drawString(str, x - 1, y - 1, anchor);
        graphics.drawString(str, x - 1, y + 1, anchor);
        graphics.drawString(str, x + 1, y, anchor);
        graphics.drawString(str, x + 1, y - 1, anchor);
        graphics.drawString(str, x + 1, y + 1, anchor);
        graphics.setColor(fillColor);
        graphics.drawString(str, x, y, anchor);
    }

    /**
     * Replaces three-character tokens: #NC with the hero's name, #ZY with the faction's role name,
     * #ZZ with faceDict entry 2 at vipLevel 1 and entry 3 otherwise, and #HH with a newline. Other
     * tokens stay as written. Null gives "", and "Hi #NC!" gives "Hi " plus the name plus "!".
     */
    public static String expandPlaceholders(String str) {
        String rest = str;
        if (str == null) {
            return "";
        }

        String result = "";
        Vector vector = new Vector();

        // idx only bounds the loop and is reset after each token; a # followed by fewer than two
        // characters stops expansion, and the rest is appended unchanged.
        for(int idx = 1; idx <= rest.length(); ++idx) {
            short hashPos = (short)rest.indexOf("#");
            if (hashPos != -1) {
                if (hashPos + 3 > rest.length()) {
                    break;
                }

                vector.addElement(rest.substring(0, hashPos));

                String token = rest.substring(hashPos, hashPos + 3);
                if (token.equals("#NC")) {
                    token = Hero.instance.displayName;
                } else if (token.equals("#ZY")) {
                    token = Role.getRoleName(Hero.instance.faction);
                } else if (token.equals("#ZZ")) {
                    token = Hero.instance.vipLevel == 1 ? faceDict.get(2) : faceDict.get(3);
                } else if (token.equals("#HH")) {
                    token = "\n";
                }

                vector.addElement(token);
                rest = rest.substring(hashPos + 3);
                idx = 0;
            }
        }

        if (rest.length() > 0) {
            vector.addElement(rest);
        }

        if (vector.size() > 0) {
            for(byte k = 0; k < vector.size(); ++k) {
                result = result + (String)vector.elementAt(k);
            }
        }

        return result;
    }

    // Text between "$" markers is drawn in the given color, the rest in black.
    public static void drawColoredLines(Graphics graphics, String[] rows, int x, int y, int color) {
        try {
            String empty = "";
            // 0 until the first $; after that any $ is read as a closing marker. 2 means the
            // closing $ is expected on this row.
            byte state = 0;

            for(byte row = 0; row < rows.length; ++row) {
                String line = rows[row];
                int curX = x;
                int lineY = y + row * GameConfig.fontHeight;

                byte next;
                // Each pass draws one piece. next = col - 1 repeats the pass on the shortened
                // line, and col + 100 ends the row for rows up to 100 characters.
                for(byte col = 0; col < line.length(); col = (byte)(next + 1)) {
                    int dollar = line.indexOf("$");
                    if (dollar != -1) {
                        if (state == 0) {
                            ++state;
                            String part = line.substring(0, dollar);
                            graphics.setColor(0);
                            graphics.drawString(part, curX, lineY, 20);
                            line = line.substring(dollar + 1);
                            curX += GameConfig.defaultFont.stringWidth(part);
                            if (!line.equals("")) {
                                // The ++row in the closing branch undoes this when the closing $
                                // is on the same row.
                                --row;
                                ++state;
                            }

                            next = (byte)(col - 1);
                        } else {
                            graphics.setColor(color);
                            String part = line.substring(0, dollar);
                            graphics.drawString(part, curX, lineY, 20);
                            int mid = curX + GameConfig.defaultFont.stringWidth(part);
                            graphics.setColor(0);
                            String rest = line.substring(dollar + 1);
                            graphics.drawString(rest, mid, lineY, 20);
                            curX = mid + GameConfig.defaultFont.stringWidth(rest);
                            if (state == 2) {
                                ++row;
                                --state;
                            }
                            next = (byte)(col + 100);
                        }
                    } else {
                        graphics.setColor(0);
                        String part = line;
                        graphics.drawString(part, curX, lineY, 20);
                        curX += GameConfig.defaultFont.stringWidth(part);
                        next = (byte)(col + 100);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed and the remaining rows are skipped.
            e.printStackTrace();
        }

    }
}
