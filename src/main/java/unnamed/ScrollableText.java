/*
 * Wraps a string into lines and paints the part that fits its box, adding a scroll bar and touch
 * zones when the lines overflow. paint sets visibleRows and scrollable, which scrollDown and
 * handleTouch depend on, so they have effect only after a paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollableText {
   private byte scrollOffset;
   private byte visibleRows;
   private String[] lines;
   private int x;
   private int y;
   private byte align;
   private int width;
   private int height;
   // frames 0 and 1: the arrows at the ends of a scroll bar
   public static Sprite scrollIcons = ImageLoader.load(1, ImageLoader.resolvePath("arrow", "arrow"), "arrow", "arrow", "loading");
   public static byte trackWidth = 15;
   public static byte trackPadding = 10;
   private boolean scrollable;
   private int maxWidth;

   public ScrollableText(String text, int x, int y, int width, int height, int maxWidth, byte align) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.align = align;
      this.maxWidth = maxWidth;
      if (this.align == 1) {
         // Centered text (align 1) keeps four space widths of margin, left-aligned text two.
         this.lines = TextUtil.wrapLines(text, width - (GameConfig.spaceWidth << 2));
      } else {
         this.lines = TextUtil.wrapLines(text, width - (GameConfig.spaceWidth << 1));
      }

      this.scrollable = false;
   }

   public void setLines(String[] lines) {
      // paintText hands the same lines again on every frame; only new lines start at the top.
      if (lines != this.lines) {
         this.scrollOffset = 0;
      }
      this.lines = lines;
      this.scrollable = false;
   }

   public void paint(Graphics graphics) {
      byte lineHeight = GameConfig.fontHeight;
      // A row is kept free; with a height of 100 and a font height of 20, 4 rows count as visible.
      this.visibleRows = (byte)(this.height / lineHeight - 1);
      int offset = this.scrollOffset;
      if (this.lines == null) {
         return;
      } else {
         // The offset is clamped so the last page stays full: with 10 lines and 4 visible rows,
         // offset 8 becomes 6.
         if (offset + this.visibleRows > this.lines.length) {
            offset = this.lines.length - this.visibleRows;
         }

         if (offset < 0) {
            offset = 0;
         }

         for(int line = 0; line <= this.visibleRows && offset + line < this.lines.length; ++line) {
            if (this.align == 1) {
               // Anchor 17 is HCENTER|TOP at the box's middle; 20 below is TOP|LEFT.
               DrawUtil.drawText(this.lines[offset + line], this.x + (this.width >> 1), this.y + line * lineHeight, this.maxWidth, 17);
            } else {
               DrawUtil.drawText(this.lines[offset + line], this.x, this.y + line * lineHeight, this.maxWidth, 20);
            }
         }

         // This branch makes linesBelow plus linesAbove positive, so drawScrollbar never divides
         // by zero.
         if (this.lines.length > this.visibleRows) {
            this.scrollable = true;
            this.drawScrollbar(graphics, this.width + this.x - 2, this.y, trackWidth - 4, this.height - lineHeight, offset, this.lines.length - offset - this.visibleRows, this.visibleRows);
         }

      }
   }

   private void drawScrollbar(Graphics graphics, int barX, int barY, int barWidth, int barHeight, int linesAbove, int linesBelow, int linesVisible) {
      // The thumb height is the visible share of the bar: a bar of 80 with 4 of 10 lines visible
      // gives 32.
      int thumbHeight = barHeight * linesVisible / (linesAbove + linesBelow + linesVisible);
      scrollIcons.drawFrame(graphics, 0, 0, barX, barY + (trackPadding >> 1));
      scrollIcons.drawFrame(graphics, 0, 1, barX, barY + barHeight);
      DrawUtil.fillGradient(barX - (barWidth >> 1), barY + (trackPadding >> 1), trackWidth - 2, barHeight - (trackPadding >> 1), new int[]{14716968, 12877088, 13876596}, true);
      // The thumb's free travel is split by linesAbove: with 3 lines above and 3 below, (80 - 5 -
      // 32) * 3 / 6 = 21, plus the 5-pixel top pad, places it at 26.
      DrawUtil.fillGradient(barX - (barWidth >> 1), barY + (barHeight - (trackPadding >> 1) - thumbHeight) * linesAbove / (linesAbove + linesBelow) + (trackPadding >> 1), trackWidth - 4, thumbHeight, new int[]{12279846, 13876596, 16641976}, true);
   }

   public void scrollUp() {
      if (this.scrollOffset > 0) {
         --this.scrollOffset;
      }

   }

   public void scrollDown() {
      // The Byte.MAX_VALUE check keeps the byte offset from wrapping to a negative value.
      if (this.scrollOffset < this.lines.length - this.visibleRows && this.scrollOffset < Byte.MAX_VALUE) {
         ++this.scrollOffset;
      }

   }

   public void handleTouch() {
      if (this.scrollable) {
         int touchX = this.width + this.x - trackWidth;
         int touchY = this.y;
         int touchWidth = trackWidth * 3;
         // The upper and lower halves of the box, widened by trackPadding, act as up and down
         // buttons; the upper zone is tested first, so it wins where they overlap.
         if (GameCanvas.getInstance().consumeTap(touchX - trackWidth, touchY - trackPadding, touchWidth, (this.height >> 1) + trackPadding)) {
            this.scrollUp();
         } else if (GameCanvas.getInstance().consumeTap(touchX - trackWidth, touchY + (this.height >> 1) - trackPadding, touchWidth, (this.height >> 1) + trackPadding)) {
            this.scrollDown();
         }
      }

   }
}
