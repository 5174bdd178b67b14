package unnamed;

import javax.microedition.lcdui.Graphics;

// Basically a speech bubble - can have highlighted text
public class DialogBox {
    private LayoutGrid layout; // Layout of the bubble
    private static StringTable dict = new StringTable("TempFaceDictTwo.bin");
    private short boxWidth = 60; // speechbubble width
    private short boxHeight = 60; // speech bubble height
    private short marginX = 3; // Gap between text and edge of speechbubble
    private short marginY = 3; // same as above
    /**
     * This is static, so every DialogBox shares one set of lines. show and showText overwrite it,
     * and setVisible(false) on any instance clears it for all of them.
     */
    public static String[] lines;
    /**
     * show sets this to true and showText sets it to false. In paint it decides whether the first
     * line uses highlightColor.
     */
    private static boolean hasTitle;
    private int highlightColor = 0x17cfa; // if highlighted, use this color
    private boolean visible;
    // arbitrary curve stuff ...
    private short[] xCurve = {(short) (1000/boxWidth),(short) ((boxWidth-20)*100/boxWidth),(short) (1000/boxWidth)};
    /**
     * Both curves are computed once from the starting size of 60. Later changes to boxWidth and
     * boxHeight do not update them. For 60 each array is {16, 66, 16}.
     */
    private short[] yCurve = {(short) (1000/boxHeight), (short) ((boxHeight-20)*100/boxHeight),(short) (1000/boxHeight)};

    // Anchor coordinates of the speech bubble
    public static short anchorX;
    public static short anchorY;

    public void setVisible(boolean visible) {
        this.visible = visible;
        if(!this.visible) {
            // With lines cleared, paint draws nothing even after setVisible(true), until show or
            // showText is called again.
            lines = null;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setHighlight(boolean highlighted, int color) {
        if(highlighted) {
            highlightColor = color;
        }
        else {
            // Turning the highlight off stores 0 rather than keeping the previous color.
            highlightColor = 0;
        }
    }

    public void paint(Graphics g) {
        // check if there is anything or if visible
        if(lines != null && lines.length != 0 && visible) {

            // draw the outline
            DrawUtil.drawRoundRect(layout.cell(2,2).x(), layout.cell(2,2).y(), boxWidth, boxHeight, 17, 17, 0x8d5a2d);

            // draw the triangle
            int anchorX = DialogBox.anchorX;
            int anchorY = DialogBox.anchorY;

            int angle1X, angle1Y, angle2X, angle2Y;
            // For a width of 60 the triangle base points are offset by 15 and 30.
            angle1X = layout.cell(2,2).right()-(boxWidth>>2);
            angle1Y = layout.cell(2,2).bottom()+1;
            angle2X = layout.cell(2,2).x()+(boxWidth>>1);
            angle2Y = layout.cell(2,2).bottom()+1;

            DrawUtil.fillTriangle(anchorX,anchorY,angle1X, angle1Y, angle2X, angle2Y, 0xf8f0d0);
            DrawUtil.drawLine(anchorX,anchorY,angle2X, angle2Y-1, 0x8d5a2d);
            DrawUtil.drawLine(anchorX,anchorY,angle1X, angle1Y-1, 0x8d5a2d);

            // draw the inside (+1 and -1 to not cut into the border)
            DrawUtil.fillRoundRect(layout.cell(2,2).x()+1,layout.cell(2,2).y()+1, boxWidth-1, boxHeight-1, 17, 17, 0xf8f0d0);

            // go through the lines
            if(lines != null) {
                int c;
                for (int i = 0; i < lines.length; i++) {
                    if (i == 0 && hasTitle) {
                        // title
                        c = highlightColor;
                    } else {
                        // rest of text
                        c = 0x7c3f2c;
                    }
                    if(lines[i] != null) {
                        // Each line is inset 6 pixels, matching the margins show adds to the box
                        // size, and placed fontHeight pixels below the line before it.
                        DrawUtil.drawString(lines[i], layout.cell(2, 2).x() + 6, layout.cell(2, 2).y() + 6 + (GameConfig.fontHeight * i), c, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }

        }
    }

    /**
     * This is static and uses only its parameters and dict, so it does not change the shared lines
     * or anchor.
     */
    public static void drawPanel(Graphics graphics, String[] lines, int scroll, int x, int y, int width, int height, boolean pointUpLeft) {

        // draw the outline
        DrawUtil.drawRoundRect(x, y, width, height, 17, 17, 0x8d5a2d);

        // draw the triangle pointing left
        if(pointUpLeft) {
            int anchorX = x-10;
            // Example: with y 40 and height 80, the tip is at (x-10, 60) and the base runs from 55
            // to 65 at x.
            int anchorY = y+(height>>2);

            int angle1X, angle1Y, angle2X, angle2Y;
            angle1X = x;
            angle1Y = anchorY - 5;
            angle2X = x;
            angle2Y = anchorY + 5;

            DrawUtil.fillTriangle(anchorX, anchorY, angle1X + 1, angle1Y, angle2X + 1, angle2Y, 0xf8f0d0);
            DrawUtil.drawLine(anchorX, anchorY, angle2X, angle2Y - 1, 0x8d5a2d);
            DrawUtil.drawLine(anchorX, anchorY, angle1X, angle1Y - 1, 0x8d5a2d);
        }

        // draw the inside (+1 and -1 to not cut into the border)
        DrawUtil.fillRoundRect(x+1, y+1, width-1, height-1, 17, 17, 0xf8f0d0);

        // go through the lines
        if(lines == null) {
            // Null lines fall back to dict entry 61. The result is wrapped again on every call and
            // never stored.
            lines = TextUtil.wrapLines(dict.get(61), width-12);
        }

        TextUtil.drawScrollingLinesDown(graphics, lines, x+6, y+3, height-6, scroll, Graphics.TOP | Graphics.LEFT);
    }

    public void show(String[] lines, short anchorX, short anchorY) {
        // A null argument returns early and leaves the previous lines, anchor and layout in place.
        if(lines == null) { return; }
        hasTitle = true;
        int relx = 0;
        int rely = 0;
        DialogBox.anchorX = anchorX;
        DialogBox.anchorY = anchorY;
        // check the largest width of button name
        if(lines != null) {
            int maxWidth = 0;
            for(int i = 0; i < lines.length; i++) {
                if(lines[i] != null) {
                    if (i == 0) {
                        maxWidth = GameConfig.defaultFont.stringWidth(lines[i]);
                    }
                    if (maxWidth < GameConfig.defaultFont.stringWidth(lines[i])) {
                        maxWidth = GameConfig.defaultFont.stringWidth(lines[i]);
                    }
                }
            }

            // set up the text rectangle first
            DialogBox.lines = lines;
            // Example: with a widest line of 48 pixels, boxWidth is 60. With 3 lines and a
            // fontHeight of 12, boxHeight is 6+36+6 = 48. Null entries still count toward the
            // height.
            boxWidth = (short) (6 + maxWidth + 6); // adjust text by the margins inside the button
            boxHeight = (short) (6 + GameConfig.fontHeight * lines.length + 6); // adjust text by the margins
        }
        // check where it fits on the screen
        if(DialogBox.anchorX + boxWidth + 17 > GameConfig.screenWidth) {
            relx = -(boxWidth+17);
            DialogBox.anchorX -= 22;
        }
        else {
            relx = -4; // small indent
        }
        if(DialogBox.anchorY + boxHeight + 17 > GameConfig.screenHeight) {
            rely = -(boxHeight + 8)-17;
        }
        else {
            // When the box fits below the anchor, rely stays 0 and relx is worked out again here,
            // replacing the value chosen above.
            relx = -(boxWidth>>2);
            // shift to the right?
            if(DialogBox.anchorX + boxWidth + 17 > GameConfig.screenWidth) {
                relx = -boxWidth;
            }
            else {
                relx = -(boxWidth>>2);
            }
        }
        // Keeps the left edge on screen. If the edge would land at x 6 or less, relx is set so the
        // edge sits at x 0.
        if(DialogBox.anchorX+relx <= 6) {
            relx = -DialogBox.anchorX;
        }
        // layout grid with these coordinates
        this.layout = new LayoutGrid((short)(relx+DialogBox.anchorX), (short)(rely+DialogBox.anchorY), boxWidth, boxHeight, marginY, marginX, yCurve, xCurve);
    }

    public void showText(String text, int x, int y, int width, int height) {
        // The width stays as given. The height grows to fit the wrapped text: with 4 lines and a
        // fontHeight of 12, h is 60, so a requested height of 40 becomes 60.
        hasTitle = false;
        anchorX = (short)x;
        anchorY = (short) y;
        boxWidth = (short)width; // adjust text by the margins inside the button
        boxHeight = (short)height; // adjust text by the margins
        if(text != null) {
            lines = TextUtil.wrapLines(text, boxWidth-6);
            boxWidth = (short)width; // adjust text by the margins inside the button
            short h = (short) (6+GameConfig.fontHeight*lines.length+6);
            boxHeight = (short)(height>h?height:h); // adjust text by the margins
        }

        // layout grid with these coordinates
        this.layout = new LayoutGrid(anchorX, anchorY, boxWidth, boxHeight, marginY, marginX, yCurve, xCurve);

        // This runs after the layout is built, so the stored anchor becomes the box's bottom-left
        // corner, and paint draws the triangle from there.
        anchorY += boxHeight;
    }
}
