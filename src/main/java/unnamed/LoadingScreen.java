/*
 * Draws a loading screen: a background, a centred spinner sprite, a progress bar with a label
 * sprite at the end of its fill, and a random tip that scrolls below the bar. update advances the
 * sprites and moves progress toward the target from setTargetProgress by progressStep per call.
 * Once progress is at 100, it switches the screen manager to screen 6 and clears the static
 * instance. Each update also checks for an inactivity timeout that disconnects the game context.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class LoadingScreen implements Layer {
	private static LoadingScreen instance;

	/**
	 * Entry 93 is the message shown and logged on timeout.
	 */
	private StringTable dictTwo = new StringTable("TempFaceDictTwo.bin");

	/**
	 * targetProgress is the goal in percent; progress is the drawn value, 0 to 100, which moves
	 * toward it.
	 */
	private int targetProgress = 0;
	private int progress = 0;
	private int progressStep = 1;

	private byte frame;
	/**
	 * frame cycles 0 to 3, moving on once frameDelay has counted down from 200 in delta units.
	 */
	private int frameDelay;
	private Sprite spinner;
	private Sprite loadingAnim;
	private int labelFrame;
	private String[] lines;
	private int lineWidth;

	private int scrollY;
	/**
	 * scrollY shifts the tip text; scrollTimer is the delay before scrolling starts.
	 */
	private int scrollTimer;

	public LoadingScreen() {
		instance = this;
		init();
	}

	public void init() {
		GameCanvas.getInstance().setDialogOpen(false);
		targetProgress = 0;
		progress = 0;
		frame = 0;
		frameDelay = 200;
		this.spinner = ImageLoader.load(
				2,
				ImageLoader.resolvePath("loading1", "loading1"),
				"loading1",
				"loading1",
				"ui");
		this.spinner.setFrame(0);
		this.loadingAnim = ImageLoader.load(
				2,
				ImageLoader.resolvePath("loading", "loading"),
				"loading",
				"loading",
				"ui");
		this.labelFrame = 0;
		this.loadingAnim.setFrame(this.labelFrame);

		// Picks a tip at random and wraps it to the screen width less a 20-pixel margin on each
		// side.
		if (TextConstants.items != null) {
			String text = TextConstants.items[NumberUtil.randomRange(0, TextConstants.index)];
			this.lineWidth = (short) (GameConfig.screenWidth - 40);
			this.lines = TextUtil.wrapLines(text, this.lineWidth);
			resetScroll();
		}

		if (GameCanvas.getInstance().enemyLayer != null) {
			ScreenManager.getInstance().setScreen(7);
		}
	}

	public void setActive(boolean active) {
	}

	public static LoadingScreen getInstance() {
		return instance;
	}

	public void paint(Graphics g) {
		DrawUtil.fillRect(0,
				0,
				GameConfig.screenWidth,
				GameConfig.screenHeight,
				13866046);

		DrawUtil.drawRect(0,
				0,
				GameConfig.screenWidth,
				GameConfig.screenHeight,
				8612165);

		paintSpinner(g);

		paintProgress(g);
	}

	private void paintSpinner(Graphics g) {
		if (this.spinner != null) {
			this.spinner.draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
		}
	}

	private void updateSpinner() {
		if (this.spinner != null) {
			this.spinner.update();
		}
		if (this.spinner == null) {
			return;
		}
	}

	private void paintProgress(Graphics g) {
		int x = 20;
		// Integer division comes first, so a height of 320 gives 106 * 2 = 212.
		short y = (short) (GameConfig.screenHeight / 3 * 2);
		short barW = (short) (GameConfig.screenWidth - 40);
		int barH = 20;
		// Bar fill width: with screenWidth 240, barW is 200 and 100% fills 190.
		short progressWidth = (short) ((barW - 10) * progress / 100);
		if (progressWidth < 0) {
			progressWidth = 0;
		}

		// Each call paints over the last: white plate, border, inner fill, then the progress fill
		// and its two highlight lines.
		DrawUtil.fillRoundRect(x, y, barW, barH, 4, 4, 16777215);

		DrawUtil.drawRoundRect(x + 1,
				y + 1,
				barW - 2,
				barH - 2,
				4,
				4,
				8612165);

		DrawUtil.fillRoundRect(x + 1,
				y + 1,
				barW - 2,
				barH - 2,
				4,
				4,
				13866046);

		DrawUtil.fillRect(x + 2,
				y + 2,
				progressWidth - 3,
				barH - 3,
				1819385);

		DrawUtil.drawLine(x + 2,
				y + 3,
				x + progressWidth - 2,
				y + 3,
				5830653);

		DrawUtil.drawLine(x + 2,
				y + barH - 2,
				x + progressWidth - 2,
				y + barH - 2,
				556194);

		if (this.loadingAnim != null) {
			// The label sprite follows the fill, 5 pixels past its end and 20 below the bar's top.
			this.loadingAnim.draw(g, x + progressWidth + 5, y + 20);
		}

		paintScroll();
	}

	private void updateLabel() {
		if (this.loadingAnim != null) {
			this.loadingAnim.update();
		}
	}

	public void update(int delta) {
		updateSpinner();
		updateLabel();
		if (frameDelay > 0) {
			frameDelay -= delta;
		} else {
			frameDelay = 200;
			frame++;
			if (frame > 3)
				frame = 0;
		}

		int before = progress;
		// Steps toward the target and clamps at 100; the screen switch happens only on a later
		// update, once progress is not below the target.
		if (progress < targetProgress) {
			progress += progressStep;
			if (progress > 100)
				progress = 100;

		} else if (progress >= 100) {
			ScreenManager.getInstance().setScreen(6);
			// the next load (a map change) starts a new loading screen from 0
			close();
		}

		checkTimeout();
		if (scrollTimer > 0) {
			scrollTimer -= delta;
		}
	}

	public void close() {
		instance = null;
	}

	/**
	 * Only raises the target. It first jumps progress to the old target, so with progress 10 and
	 * target 30, setting 60 gives progress 30 and target 60; lower or equal values are ignored.
	 */
	public void setTargetProgress(int target) {
		if (targetProgress < target) {
			progress = targetProgress;
			targetProgress = target;
		}
	}

	public void checkTimeout() {
		// Checked only when speed is not 1 and no pause time is recorded. After 30 seconds without
		// activity and with timeouts on, it marks the context timed out and disconnects, showing
		// and logging the message first if notifyOnTimeout is set.
		if (GameConfig.speed != 1
				&& GameContext.getInstance().pauseTime == 0L) {
			long elapsed = System.currentTimeMillis()
					- GameContext.getInstance().lastActivity;
			if (GameContext.getInstance().timeoutEnabled
					&& elapsed > 30000L) {
				if (GameContext.getInstance().notifyOnTimeout) {
					GameCanvas.getInstance().showMessageDelayed(
							dictTwo.get(93),
							2);
					Logger.getInstance().log(dictTwo.get(93));
				}
				GameContext.getInstance().timedOut = true;
				GameContext.getInstance().disconnect();
			}
		}
	}

	public void resetScroll() {
		scrollY = 0;
		// Holds the tip still for TextConstants.mode times 1000 in delta units.
		scrollTimer = TextConstants.mode * 1000;
	}

	public void paintScroll() {
		if (lines == null) {
			return;
		}

		// The text area starts below the bar; a height of 320 with fontHeight 16 gives 212 + 20 +
		// 16 = 248, and the area is two lines tall.
		int baseY = GameConfig.screenHeight / 3 * 2 + 20 + GameConfig.screenHeight / 20;
		int centerX = GameConfig.screenWidth >> 1;
		int areaHeight = GameConfig.fontHeight << 1;
		DrawUtil.clearRect(0,
				0,
				GameConfig.screenWidth,
				GameConfig.screenHeight);

		DrawUtil.clearRect(0,
				baseY,
				GameConfig.screenWidth,
				GameConfig.fontHeight << 1);

		// Scrolls 2 pixels per paint only when the text is taller than two lines; once it is fully
		// above the area, it starts again from the area's bottom.
		if (scrollTimer <= 0 && (lines.length * GameConfig.fontHeight > areaHeight)) {
			scrollY -= 2;
			if (scrollY < -(lines.length * GameConfig.fontHeight)) {
				scrollY = areaHeight;
			}
		}

		for (int i = 0; i < lines.length; i++) {
			// Anchor 17 is Graphics.TOP | Graphics.HCENTER, so each line is centred on the screen.
			DrawUtil.drawText(lines[i],
					centerX,
					baseY + i * GameConfig.fontHeight + scrollY,
					0,
					17);
		}

		DrawUtil.clearRect(0,
				0,
				GameConfig.screenWidth,
				GameConfig.screenHeight);

		// The end marker follows the last line and scrolls with it.
		DrawUtil.drawText(Drawable.endMarker,
				centerX,
				baseY + lines.length * GameConfig.fontHeight + scrollY,
				0,
				17);
	}
}
