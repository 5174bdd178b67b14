/*
 * Sizes and places a scroll thumb from visible and total item counts and draws track and thumb on
 * GameCanvas.screenGraphics, using ScrollableText's arrow frames, width and padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Slider {
   public boolean visible;
   public short trackX;
   public short trackY;
   public short trackEnd;
   public short trackLength;
   public short thumbLength;
   public short thumbOffset;
   public byte barWidth = 15;
   public byte barPadding = 10;

   public void layout(Graphics graphics, int x, int top, int bottom, int visibleCount, int totalCount, int position, boolean flag) {
      // With every item visible the slider is hidden and nothing is drawn.
      if (visibleCount >= totalCount) {
         this.visible = false;
      } else {
         this.visible = true;
         this.trackX = (short)x;
         this.trackY = (short)top;
         this.trackEnd = (short)bottom;
         // For top 0 and bottom 120 the track is 100; with 5 of 20 visible the free length is 75,
         // the step 71 and the thumb 28.
         this.trackLength = (short)(bottom - top - 20);
         short visiblePart = (short)(this.trackLength * visibleCount / totalCount);
         short freeLength = (short)(this.trackLength - visiblePart);
         short stepLength = (short)((totalCount - 1) * freeLength / totalCount);
         this.thumbLength = (short)(this.trackLength - stepLength - 1);
         // Position 10 of 20 gives an offset of 10 * 75 / 20 = 37.
         this.thumbOffset = (short)(position * freeLength / totalCount);
         this.drawThumb((short)x, (short)top, (short)bottom, this.thumbLength, this.thumbOffset);
      }
   }

   private void drawThumb(short x, short top, short bottom, short length, short offset) {
      byte width = ScrollableText.trackWidth;
      byte padding = ScrollableText.trackPadding;
      int height = bottom - top;
      short barX = x;
      int barY = top - 2;
      ScrollableText.scrollIcons.drawFrame(GameCanvas.screenGraphics, 0, 0, barX, barY + (padding >> 1) + padding);
      ScrollableText.scrollIcons.drawFrame(GameCanvas.screenGraphics, 0, 1, barX, barY + height - padding);
      DrawUtil.fillGradient(barX - (width - 4 >> 1) - 1, barY + (padding >> 1) + padding, width - 2, height - (padding >> 1) - (padding << 1), new int[]{14716968, 12877088, 13876596}, true);
      // The thumb starts 14 pixels below top plus the offset, and its drawn height is length - 20
      // + 15, so 23 for a length of 28.
      DrawUtil.fillGradient(barX - (width - 4 >> 1), barY + 6 + offset + padding, width - 4, length - (padding << 1) + width, new int[]{12279846, 13876596, 16641976}, true);
   }
}
