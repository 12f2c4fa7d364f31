/*
 * Runs one level from setup through play to the result screen. The constructor stores the level;
 * prepare builds the scrolling back layer, the world and the object slots, plus the HUD layer;
 * load creates the two sliders; start opens the intro dialog. paint and update need all of these
 * to have run first. Each update picks one of three states: dialog handling while active, a play
 * step while the level is not over, or the result screen. The state they share is the static
 * PixelFormat tables, the units array, the sliders and the dialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Level play screen for modes 17 to 38. It holds two Hero sliders, the scrolling object stage, the
 * HUD bars and the intro, pause and result menus. Normal modes spawn Panel objects as they
 * scroll in; modes 21, 26, 31, 36 and 38 are survival and preload all scenery objects.
 */
public final class TitleScene extends GameScreen {

	/** Reset by SceneManager when level 17 opens; levels 18 to 38 keep their values. */
	public static int cursor;

	public static int scroll;

	/**
	 * Level number, 17 to 38. handleKeys increments it when going on after a win, and mode - 16
	 * gives the 1-based level index used for unlocks.
	 */
	private int mode;

	/**
	 * True while the dialog pages through intro messages, so confirm keys page the text instead of
	 * driving the pause menu.
	 */
	private boolean introPhase;

	/**
	 * True for normal modes. It is passed to initScroller and, in update, decides whether a slot
	 * that scrolls into view gets a fresh Panel.
	 */
	private boolean autoPlay;

	/**
	 * Set while the 162 confirmation text is shown, so a second 162 or key 12 acts on that text
	 * instead of on the menu.
	 */
	private boolean menuOpen;

	/**
	 * Selects runWave and handleSurvivalInput over handleInput and ends the level on budget
	 * instead of time. It also keeps off-screen objects alive.
	 */
	private boolean survival;

	/**
	 * Next intro message to show. After the intro, -1 means the result dialog still has to be
	 * built; 0 or 100 mean it has been built.
	 */
	private int messageIndex;

	/**
	 * Count of colorBuffer scroll boundaries passed so far; handleKeys rewinds to the last one
	 * passed.
	 */
	private int waveIndex;

	/**
	 * Value of elapsed when the last boundary was passed; a retry restores it.
	 */
	private int waveStartTime;

	/**
	 * Player sliders 0 and 1. Created in load and read by paint, update and every input helper.
	 */
	private Hero[] sliders = new Hero[2];

	/**
	 * Survival counter set to 100000 in prepare. Each update takes frameDelta off it for each
	 * crouching slider, e.g. 2 x 50 = 100, and the level ends at 0 or below.
	 */
	private int budget;

	/**
	 * Step of the survival scenery cycle in runWave, 0 to 11. Steps 6 and 10 are waits that are
	 * advanced outside the timed switch.
	 */
	private int phase2;

	/**
	 * Slot indexes of scenery objects, found in prepare by starting frame; -1 means none found.
	 */
	private int leftSlot = -1;

	private int rightSlot = -1;

	/**
	 * Objects starting on frames 16 (slotX), 12 (slotY), 4 (slotZ) and 5 (slotA), which runWave
	 * animates on every difficulty.
	 */
	private int slotX;

	private int slotY;

	private int slotZ;

	private int slotA;

	private int slotB = -1;

	private int slotC = -1;

	private int slotD = -1;

	private int slotE = -1;

	/**
	 * Only records the level and starts the transition; resources are built later in prepare, load
	 * and start.
	 */
	public TitleScene(int mode) {
		this.mode = mode;
		introPhase = true;
		menuOpen = false;
		messageIndex = 0;
		waveIndex = 0;
		setSoftKeys(7, 11);
		startTransition();
	}

	/**
	 * Builds the back layer with the world and object slots, then the front HUD layer, whose first
	 * two bounds give the lives bars that paint fills.
	 */
	public final void prepare() {
		backLayer = new ActionMap();
		backLayer.backgroundColor = 1857358;
		backLayer.visible = true;
		backLayer.addAction(0);
		switch (mode) {
		case 17:
		case 18:
		case 19:
		case 20:
		case 22:
		case 23:
		case 24:
		case 25:
		case 27:
		case 28:
		case 29:
		case 30:
		case 32:
		case 33:
		case 34:
		case 35:
		case 37: {
			survival = false;
			int mode1 = mode;
			autoPlay = true;
			// units gets one slot per PixelFormat object. Normal modes leave every slot null, so
			// update creates each Panel only once its stored key position scrolls into view.
			world = GameEngine.pixelFormat;
			world.setFormat(mode1);
			backLayer.initScroller(autoPlay);
			units = new Panel[PixelFormat.count];
			break;
		}
		case 21:
		case 26:
		case 31:
		case 36:
		case 38: {
			survival = true;
			int mode1 = mode;
			// runWave drains this; isLevelOver ends survival when it reaches 0.
			budget = 100000;
			autoPlay = false;
			world = GameEngine.pixelFormat;
			world.setFormat(mode1);
			backLayer.initScroller(autoPlay);
			units = new Panel[PixelFormat.count];

			// Survival builds every object up front at its key position, so runWave can drive
			// their frames from the first update.
			for(int i = 0; i < PixelFormat.count; i++) {
				units[i] = new Panel();
				units[i].inUse = true;
				units[i].init(ResourceCache.getSecondSlot(), PixelFormat.boneIds[i]);
				units[i].posX = (short) PixelFormat.keyX[i];
				units[i].posY = (short) PixelFormat.keyY[i];
				units[i].reset();
			}

			// remember which object slots hold the animated scenery, by starting frame
			phase2 = 0;
			for(int i = 0; i < PixelFormat.count; i++) {
				if(units[i] != null) {
					switch(units[i].frameIndex) {
					case 1:
						// Frame 1 appears on two objects. The first one found becomes leftSlot and
						// any later one rightSlot. slotB to slotE stay -1 unless found, and
						// runWave uses them only on difficulty 2.
						if(leftSlot == -1) {
							leftSlot = i;
						} else {
							rightSlot = i;
						}
						break;
					case 16:
						slotX = i;
						break;
					case 4:
						slotZ = i;
						break;
					case 12:
						slotY = i;
						break;
					case 5:
						slotA = i;
						break;
					case 20:
						slotB = i;
						break;
					case 21:
						slotC = i;
						break;
					case 28:
						slotD = i;
						break;
					case 29:
						slotE = i;
						break;
					}
				}
			}
			break;
		}
		default:
			break;
		}
		// The third argument of each binding matches the indicator heights 0 and 113 that update
		// uses for even and odd speaker frames.
		frontLayer = new ActionMap();
		frontLayer.visible = false;
		frontLayer.addAction(3);
		frontLayer.addBinding(3075, 3072, 0);
		frontLayer.addBinding(3076, 3073, 113);
		ActionMap sb = frontLayer;
		int startIndex = 0;
		// A sprite is appended by hand: frame and sheet slots come from selectSlots, with an
		// AnimatedSprite at frame 0 placed at 0,0. The count is then set to 2, and update sets it
		// to 3 while the indicator should show.
		ResourceCache.selectSlots(2057, 2052);
		sb.frameIds[sb.spriteCount] = ResourceCache.getCurrentSlot();
		sb.sheetIds[sb.spriteCount] = ResourceCache.getSecondSlot();
		sb.animators[sb.spriteCount] = new AnimatedSprite();
		sb.animators[sb.spriteCount].tileSet = ResourceCache.fonts[sb.sheetIds[sb.spriteCount]];
		sb.animators[sb.spriteCount].setFrame(startIndex);
		sb.sprites[sb.spriteCount] = sb.animators[sb.spriteCount];
		sb.positions[sb.spriteCount][0] = 0;
		sb.positions[sb.spriteCount][1] = 0;
		sb.frameIndex[sb.spriteCount] = startIndex;
		++sb.spriteCount;
		frontLayer.setSpriteCount(2);
	}

	/**
	 * Draws the sliders clipped to the back layer, then the two lives bars in screen coordinates.
	 */
	public final void paint(Graphics g) {
		canvas.setClipRect(g, 0, backLayer.top, backLayer.width, backLayer.height);
		g.translate(0, backLayer.top);

		// Finished sliders are not drawn.
		for (int idx = 0; idx < 2; ++idx) {
			if (!sliders[idx].isFinished()) {
				sliders[idx].paint(g);
			}
		}

		if(frontLayer != null) {
			// Undoes the earlier translate, so the HUD bounds are in screen space.
			g.translate(0, - backLayer.top);
			canvas.setClipRect(g, 0, 0, 128, 128);
			g.setColor(65280);
			int[] playerBounds = frontLayer.getBounds(0);
			// Bar width scales with lives left. With startLives 3, 2 lives and a bound 60 wide,
			// the fill is 2 * 60 / 3 = 40.
			if(sliders[0].lives != 0) g.fillRect(playerBounds[0], playerBounds[1], sliders[0].lives * playerBounds[2] / Settings.startLives, playerBounds[3]);
			int[] playerBounds2 = frontLayer.getBounds(1);

			// draw for player 2
			if(sliders[1].lives != 0) {
				// Player 2's bar shrinks toward the right end by starting after the lost share.
				// With startLives 3, 1 life and width 60, it starts 2 * 60 / 3 = 40 in and is 20
				// wide. With nothing lost, both branches draw the same rectangle.
				if(Settings.startLives - sliders[1].lives == 0) {
					g.fillRect(playerBounds2[0], playerBounds2[1], (sliders[1].lives) * playerBounds2[2] / Settings.startLives, playerBounds2[3]);
				} else {
					g.fillRect(playerBounds2[0] + ((Settings.startLives - sliders[1].lives) * playerBounds2[2] / Settings.startLives), playerBounds2[1], (sliders[1].lives) * playerBounds2[2] / Settings.startLives, playerBounds2[3]);
				}
			}
		}
	}

	/**
	 * Each slider is built from its own scene slot, 3081 or 3082, at x 10.
	 */
	public final void load() {
		ResourceCache.selectSceneSlot(3081);
		sliders[0] = new Hero();
		sliders[0].init(ResourceCache.getSecondSlot(), 0);
		sliders[0].posX = 10;
		// The map header gives player 2's y (bufferSize) and the opening text (bufferOffset). Player
		// 1 starts at the sheet slot the format leaves (glFormat, 0 on the emptied cache), the top
		// of the view.
		sliders[0].posY = (short) PixelFormat.glFormat;
		ResourceCache.selectSceneSlot(3082);
		sliders[1] = new Hero();
		sliders[1].init(ResourceCache.getSecondSlot(), 0);
		sliders[1].posX = 10;
		sliders[1].posY = (short) PixelFormat.bufferSize;

	}

	public final void start() {
		// The intro dialog cannot be closed, so update's intro branch stays in control until the
		// messages run out.
		dialog = new Dialog();
		showText(PixelFormat.bufferOffset);
		dialog.visible = true;
		dialog.closable = false;
	}

	/**
	 * update reads these ids back through getSelected and switches on 153, 162 and 154.
	 */
	private void buildPauseMenu() {
		int[] array = new int[]{153, 162, 154};
		dialog.setItemCount(array.length);
		// The list spans the 176-pixel screen, so its 140-pixel cells are not cut at the left edge.
		dialog.setSelectionRect(0, 32, 176, 64);
		dialog.itemIds = array;
		dialog.build();
	}

	/**
	 * inTransition skips everything after the superclass step; otherwise the active flag and
	 * isLevelOver choose the state.
	 */
	public final void update() {
		super.update();
		if (inTransition) {
			return;
		} else if (active) {
			// On each frame a dialog is open, frameDelta comes off elapsed, the clock that
			// isLevelOver and the score read.
			elapsed -= frameDelta;
			if (!backLayer.frozen) {
				backLayer.frozen = true;
			}
			if(introPhase) {
				if (isEnabled(14)) {
					dialog.scrollTextUp();
				}

				if (isEnabled(15)) {
					dialog.scrollTextDown();
				}
				// Confirm keys show the next of drawCount messages. After the last one the pause
				// menu is built but hidden, sound resumes and play begins.
				if (isEnabled(18) || isEnabled(13)) {
					if (messageIndex < PixelFormat.drawCount) {
						frontLayer.setSpriteCount(3);
						frontLayer.setIndicatorFrame(PixelFormat.vertexBuffer[messageIndex]);
						// Even speaker frames put the indicator at y 0 and odd frames at y 113.
						if(PixelFormat.vertexBuffer[messageIndex] % 2 == 0) {
							frontLayer.setIndicatorY(0);
						} else {
							frontLayer.setIndicatorY(113);
						}
						dialog.setIconFrame(PixelFormat.vertexBuffer[messageIndex]);
						dialog.setText(canvas.getString(
								PixelFormat.indexBuffer[messageIndex]).substring(2));
						++messageIndex;
						return;
					} else {
						buildPauseMenu();
						dialog.closable = false;
						introPhase = false;
						active = false;
						backLayer.frozen = false;
						GameEngine.instance.resumeSound();
						frontLayer.setSpriteCount(2);
						// The result branch checks -1 to build its dialog once.
						messageIndex = -1;
						dialog.visible = false;
						setSoftKeys(7, 9);
					}
				}
				return;
			} else {
				if (isEnabled(14)) {
					dialog.previousItem();
				}

				if (isEnabled(15)) {
					dialog.nextItem();
				}

				if (isEnabled(18) || this.isEnabled(13)) {
					// 153 resumes, 154 quits to the main menu, and 162 first shows a confirmation
					// text. A second 162 while menuOpen starts the track, which plays on resume.
					switch (dialog.getSelected()) {
					case 153:
						GameEngine.instance.resumeSound();
						backLayer.frozen = false;
						dialog.closable = false;
						active = false;
						setSoftKeys(7, 9);
						break;
					case 154:
						PixelFormat.reset();
						SceneManager.instance.setScene((short) 3);
						break;
					case 162:
						if (menuOpen) {
							GameEngine.instance.startSound(mode);
							GameEngine.instance.pauseSound();
							setSoftKeys(8, 12);
							dialog.visible = false;
							dialog.closable = true;
							menuOpen = false;
							frontLayer.setSpriteCount(2);
						} else {
							frontLayer.setSpriteCount(3);
							frontLayer.setIndicatorFrame(2);
							frontLayer.setIndicatorY(0);
							dialog.setIconFrame(0);
							dialog.setText(canvas.getString(68));
							setSoftKeys(14, 13);
							dialog.visible = true;
							dialog.closable = false;
							menuOpen = true;
						}
						break;
					}
				}

				// Key 12 backs out. From the confirmation text it restores the level text and
				// keeps the pause state; otherwise it resumes play the same way 153 does.
				if (isEnabled(12)) {
					if (menuOpen) {
						GameEngine.instance.stopSound();
						showText(PixelFormat.bufferOffset);
						setSoftKeys(8, 12);
						dialog.visible = false;
						dialog.closable = true;
						frontLayer.setSpriteCount(2);
					} else {
						GameEngine.instance.resumeSound();
						backLayer.frozen = false;
						dialog.closable = false;
						active = false;
						setSoftKeys(7, 9);
					}
					menuOpen = false;
				}
				return;
			}
		} else if (!isLevelOver()) {
			// Play step: move the sliders, spawn, collide or retire objects, fix hurt frames, then
			// handle input.
			for (int idx = 0; idx < 2; ++idx) {
				if (!sliders[idx].isFinished()) {
					sliders[idx].advance(frameDelta);
				}
			}
			// collision check
			int[][] characterSliders = new int[13][];
			for (int idx = 0; idx < PixelFormat.count; ++idx) {
				if (units[idx] != null && units[idx].inUse) {
					if (backLayer.containsPoint(units[idx].posX,
							units[idx].posY)) {
						units[idx].onScreen = true;
						for (int idx2 = 0; idx2 < characterSliders.length; ++idx2) {
							Panel enemy = units[idx];
							int i = idx2;
							Panel cm = enemy;
							int[] buffer = new int[cm.tileSet
							                                       .getPartCount(cm.getIndex()) * 5];
							cm.query(buffer, i);
							characterSliders[idx2] = buffer;
						}
						// Sliders that are finished or in frame 10 skip collision tests.
						for (int idx2 = 0; idx2 < 2; ++idx2) {
							if ((!sliders[idx2].isFinished())
									&& sliders[idx2].frameIndex != 10) {
								sliders[idx2].checkCollisions(characterSliders,
										units[idx].posX, units[idx].posY);
							}
						}
					} else {
						units[idx].onScreen = false;
						// In normal modes an object leaving the view writes its position back to
						// keyX and keyY and frees its slot, so it can be rebuilt when it returns.
						if (!survival) {
							PixelFormat.keyX[idx] = units[idx].posX;
							PixelFormat.keyY[idx] = units[idx].posY;
							units[idx] = null;
						}
					}
				} else if (!survival) {
					// A rebuilt object starts its animation at frameTimes[idx] modulo the entry
					// count of its frame, e.g. time 7 with 5 entries seeks entry 2.
					if (backLayer.containsPoint(PixelFormat.keyX[idx],
							PixelFormat.keyY[idx])) {
						if (autoPlay) {
							units[idx] = new Panel();
						}
						units[idx].looping = PixelFormat.keyFlags[idx];
						units[idx].inUse = true;
						units[idx].init(PixelFormat.glFormat, PixelFormat.boneIds[idx]);
						units[idx].posX = (short) PixelFormat.keyX[idx];
						units[idx].posY = (short) PixelFormat.keyY[idx];
						units[idx].reset();
						Panel enemy = units[idx];
						int i = PixelFormat.frameTimes[idx];
						Panel cm = enemy;
						enemy.seek(i
								% cm.tileSet
								                  .getEntryCount(cm.frameIndex));
					}
				}
			}

			// Even frames 0 to 8 are poses and odd ones their hurt variants. Getting hurt moves to
			// frame + 1 at twice the index. Recovering rounds the index down to even and halves
			// it, e.g. index 7 returns at 3.
			for (int idx = 0; idx < 2; ++idx) {
				if (!sliders[idx].isFinished()) {
					short currFrame = sliders[idx].frameIndex;
					short currLoops = sliders[idx].curIndex;
					switch (currFrame) {
					case 0:
					case 2:
					case 4:
					case 6:
					case 8:
						if (sliders[idx].isHurt()) {
							sliders[idx].setFrame(currFrame + 1);
							sliders[idx].seek(currLoops << 1);
						}
						break;
					case 1:
					case 3:
					case 5:
					case 7:
					case 9:
						if (!sliders[idx].isHurt()) {
							sliders[idx].seek(currLoops - currLoops % 2);
							sliders[idx].setFrame(currFrame - 1);
							sliders[idx].seek((currLoops - currLoops % 2) / 2);
							sliders[idx].clearHurt();
						}
						break;
					}
				}

				// The pull-up and the wave check run inside the per-slider loop, so they run once
				// for each slider.
				if ((!sliders[0].isFinished()) && (sliders[0].frameIndex != 10)
						&& (!sliders[1].isFinished())
						&& (sliders[1].frameIndex != 10)) {
					// While both sliders are active, the trailing one is pulled up to the leading
					// x. At most one wave boundary from PixelFormat.colorBuffer is passed per
					// update, and its time is kept for the rewind in handleKeys.
					if (sliders[0].posX < sliders[1].posX) {
						sliders[0].posX = sliders[1].posX;
					} else {
						sliders[1].posX = sliders[0].posX;
					}
					if (waveIndex < PixelFormat.colorBuffer.length
							&& backLayer.data.offset >= PixelFormat.colorBuffer
							[waveIndex]) {
						++waveIndex;
						waveStartTime = elapsed;
					}
				}

				sliders[idx].update(frameDelta);

				// Frames 2 and 3 come from pressSlider. When their loops run out, survival moves
				// on to 6 or 7 and normal modes go back to 0 or 1.
				if (sliders[idx].frameIndex == 2
						|| sliders[idx].frameIndex == 3) {
					if (sliders[idx].getLoops() == 0) {
						if (survival) {
							sliders[idx].setFrame(sliders[idx].frameIndex + 4);
						} else {
							sliders[idx].setFrame(sliders[idx].frameIndex - 2);
						}
					}
				}
			}
			if (survival) {
				runWave();
				handleSurvivalInput();
			} else {
				handleInput();
			}
		} else {
			// Level over: build the result dialog once, then pass keys to handleKeys on every
			// frame.
			if (!backLayer.frozen) {
				backLayer.frozen = true;
			}
			if (messageIndex == -1) {
				dialog.close();
				dialog = null;
				dialog = new Dialog();

				dialog.visible = true;
				dialog.closable = false;

				setSoftKeys(154, 3);
				// A finished slider leads to a retry through handleKeys key 13; otherwise the win
				// text is shown and the score figures are recorded.
				if (anySliderFinished()) {
					messageIndex = 100;
					dialog.setBounds(8, 56, 112, 16);
					// x is (128 - width of string 44) / 2 and y is (128 - font height) / 2, e.g. a
					// width of 60 gives x 34.
					dialog.setText(
							canvas.getString(156),
							(128 - canvas.measureText(canvas
									.getString(44))) / 2,
									(128 - canvas.getFontHeight()) / 2, 112, 16);
					setSoftKeys(154, 157);
				} else {
					messageIndex = 0;
					// The figures a score submit sends: level, lives left, time played, difficulty.
					Bounds.level = mode;
					Bounds.lives = sliders[0].lives + sliders[1].lives;
					Bounds.time = elapsed;
					Bounds.difficulty = GameEngine.difficulty;
					dialog.setBounds(8, 56, 112, 16);
					dialog.setText(
							canvas.getString(155),
							(128 - canvas.measureText(canvas
									.getString(44))) / 2,
									(128 - canvas.getFontHeight()) / 2, 112, 16);
					setSoftKeys(7, 3);
				}
			}
			handleKeys();
		}
	}

	private void showText(int id) {
		// The dialog box sits at 8,15 and is 112 by 97; its text area is inset to 16,16.
		dialog.setBounds(8, 15, 112, 97);
		dialog.setText(canvas.getString(id), 16, 16, 96, 96);
	}

	/**
	 * Normal-mode input. Key 13 pauses, 14 and 15 press player 1 or 2, keys 5 and 0 step player 1
	 * or 2 along their frame chain, and the move keys shift both sliders.
	 */
	private void handleInput() {
		// pause menu
		if (isEnabled(13)) {
			GameEngine.instance.pauseSound();
			dialog.closable = true;
			active = true;
			backLayer.frozen = true;
			setSoftKeys(8, 12);
		}
		if (isAvailable(14)) {
			pressSlider(0);
		}
		if (isAvailable(15)) {
			pressSlider(1);
		}
		// Key 5 moves player 1 from frame 0/1 to 4/5, or from 6/7 to 8/9. When both 5 and 15 are
		// up, it steps back down the same chain.
		if (isAvailable(5)) {
			if (!raiseSliderAlt(0)) {
				nudgeRight(0);
			}
		} else {
			if (!isAvailable(15)) {
				if (!lowerSliderAlt(0)) {
					nudgeLeft(0);
				}
			}
		}
		if (isAvailable(0)) {
			if (!raiseSliderAlt(1)) {
				nudgeRight(1);
			}
		} else {
			if (!isAvailable(15)) {
				if (!lowerSliderAlt(1)) {
					nudgeLeft(1);
				}
			}
		}
		// Both sliders share the move keys; frame 10 locks a slider out of them.
		for (int idx = 0; idx < 2; ++idx) {
			if (sliders[idx].frameIndex != 10) {
				if (!(isAvailable(17))
						&& !(isAvailable(11))) {
					if (!(isAvailable(16))
							&& !(isAvailable(10))) {
						// With no move key held, 6/7 falls back to 0/1, or 8/9 to 4/5.
						if (!dropSlider(idx)) {
							lowerSlider(idx);
						}
					} else {
						// Moving left subtracts status pixels while x is positive and switches 0/1
						// to 6/7 or 4/5 to 8/9. At x 0 only the move frame is dropped.
						if (sliders[idx].posX > 0) {
							sliders[idx].posX -= GameEngine.status;
							if (!tickSlider(idx)) {
								raiseSlider(idx);
							}
						} else {
							dropSlider(idx);
						}
					}
				} else {
					// Step is half of GameEngine.status but at least 1, e.g. 5 gives 2 and 1 gives 1.
					// The move is taken only while the right edge stays inside viewWidth.
					int moved = 1;
					if (GameEngine.status / 2 != 0) {
						moved = GameEngine.status / 2;
					}
					if (sliders[idx].posX + sliders[idx].getWidth() + moved < backLayer.width) {
						sliders[idx].posX += moved;
						dropSlider(idx);
					}
				}
			}
		}
	}

	/**
	 * Each frame helper tests one frame pair and steps it by a fixed offset that keeps the pair's
	 * parity, i.e. the hurt variant. It returns whether it changed the frame, so callers can try a
	 * fallback.
	 */
	private boolean tickSlider(int idx) {
		if (sliders[idx].frameIndex == 0 || sliders[idx].frameIndex == 1) {
			sliders[idx].setFrame(sliders[idx].frameIndex + 6);
			return true;
		}
		return false;
	}

	private boolean dropSlider(int idx) {
		if (sliders[idx].frameIndex == 6 || sliders[idx].frameIndex == 7) {
			sliders[idx].setFrame(sliders[idx].frameIndex - 6);
			return true;
		}
		return false;
	}

	/**
	 * Moves 4/5 to 8/9; lowerSlider reverses it.
	 */
	private boolean raiseSlider(int idx) {
		if (sliders[idx].frameIndex == 4 || sliders[idx].frameIndex == 5) {
			sliders[idx].setFrame(sliders[idx].frameIndex + 4);
			return true;
		}
		return false;
	}

	private boolean lowerSlider(int idx) {
		if (sliders[idx].frameIndex == 8 || sliders[idx].frameIndex == 9) {
			sliders[idx].setFrame(sliders[idx].frameIndex - 4);
			return true;
		}
		return false;
	}

	/**
	 * Moves 0/1 to 4/5, the first link of the key 5 and key 0 chain; lowerSliderAlt reverses it.
	 */
	private boolean raiseSliderAlt(int idx) {
		if (sliders[idx].frameIndex == 0 || sliders[idx].frameIndex == 1) {
			sliders[idx].setFrame(sliders[idx].frameIndex + 4);
			return true;
		}
		return false;
	}

	private boolean lowerSliderAlt(int idx) {
		if (sliders[idx].frameIndex == 4 || sliders[idx].frameIndex == 5) {
			sliders[idx].setFrame(sliders[idx].frameIndex - 4);
			return true;
		}
		return false;
	}

	/**
	 * Moves 6/7 to 8/9; nudgeLeft reverses it.
	 */
	private boolean nudgeRight(int idx) {
		if (sliders[idx].frameIndex == 6 || sliders[idx].frameIndex == 7) {
			sliders[idx].setFrame(sliders[idx].frameIndex + 2);
			return true;
		}
		return false;
	}

	private boolean nudgeLeft(int idx) {
		if (sliders[idx].frameIndex == 8 || sliders[idx].frameIndex == 9) {
			sliders[idx].setFrame(sliders[idx].frameIndex - 2);
			return true;
		}
		return false;
	}

	/**
	 * Leaves the survival frames 11/12 that handleSurvivalInput sets, returning to 6/7.
	 */
	private boolean dropSliderFrame(int idx) {
		if (sliders[idx].frameIndex == 11 || sliders[idx].frameIndex == 12) {
			sliders[idx].setFrame(sliders[idx].frameIndex - 5);
			return true;
		}
		return false;
	}

	/**
	 * Any frame except 2, 3 and 10 goes to 2 or 3 by parity, so a hurt slider stays hurt: frame 5
	 * becomes 3.
	 */
	private boolean pressSlider(int idx) {
		if ((sliders[idx].frameIndex != 2 && sliders[idx].frameIndex != 3)
				&& sliders[idx].frameIndex != 10) {
			sliders[idx].setFrame(2 + sliders[idx].frameIndex % 2);
			return true;
		}
		return false;
	}

	/**
	 * Frame 13 has no partner; it always returns to 8.
	 */
	private boolean endCrouch(int idx) {
		if (sliders[idx].frameIndex == 13) {
			sliders[idx].setFrame(8);
			return true;
		}
		return false;
	}

	/**
	 * Survival input. It follows the same frame chaining as handleInput, plus the 11/12 and 13
	 * frames.
	 */
	private void handleSurvivalInput() {

		if (isEnabled(13)) {
			GameEngine.instance.pauseSound();
			dialog.closable = true;
			active = true;
			backLayer.frozen = true;
			setSoftKeys(8, 12);
		}
		if (isEnabled(13)) {
			dialog.closable = true;
			active = true;
			backLayer.frozen = true;
			setSoftKeys(8, 12);
		}
		// Unlike handleInput, the step down runs whenever key 5 (or key 0) is up, whatever key 15
		// does, and endCrouch is tried before nudgeRight.
		if (isAvailable(5)) {
			if (!raiseSliderAlt(0)) {
				if (!endCrouch(0)) {
					nudgeRight(0);
				}
			}
		} else {
			if (!lowerSliderAlt(0)) {
				nudgeLeft(0);
			}
		}
		if (isAvailable(0)) {
			if (!raiseSliderAlt(1)) {
				if (!endCrouch(1)) {
					nudgeRight(1);
				}
			}
		} else {
			if (!lowerSliderAlt(1)) {
				nudgeLeft(1);
			}
		}
		if (isAvailable(14)) {
			pressSlider(0);
		}
		if (isAvailable(15)) {
			pressSlider(1);
		}
		// Left only (16 without 17) with x > 0 turns 6/7 into 11/12, or else 8/9 into 4/5, then
		// moves by status. At x 0 it leaves 11/12, or else moves 4/5 to 8/9.
		for (int idx = 0; idx < 2; ++idx) {
			if (sliders[idx].frameIndex != 10) {
				if (isAvailable(16)
						&& !isAvailable(17)) {
					if (sliders[idx].posX > 0) {
						int target = idx;
						TitleScene screen = this;
						boolean matched;
						if (screen.sliders[target].frameIndex != 6
								&& screen.sliders[target].frameIndex
								!= 7) {
							matched = false;
						} else {
							screen.sliders[target].setFrame(screen.sliders[target].frameIndex + 5);
							matched = true;
						}
						if (!matched) {
							lowerSlider(idx);
						}
						sliders[idx].posX -= GameEngine.status;
					} else if (!dropSliderFrame(idx)) {
						raiseSlider(idx);
					}
				} else {
					dropSliderFrame(idx);
				}
				if (isAvailable(17)
						&& !isAvailable(16)) {
					// The right edge limit depends on the level: mode 26 (mode - 16 == 10) stops
					// before 80, and every other mode before 128.
					boolean moving = false;
					switch (mode - 16) {
					case 5:
						if (sliders[idx].posX + sliders[idx].getWidth()
								+ GameEngine.status < 128) {
							moving = true;
							break;
						}
						break;
					case 10:
						if (sliders[idx].posX + sliders[idx].getWidth()
								+ GameEngine.status < 80) {
							moving = true;
							break;
						}
						break;
					default:
						if (sliders[idx].posX + sliders[idx].getWidth()
								+ GameEngine.status < 128) {
							moving = true;
						}
					}
					if (moving) {
						if (!dropSlider(idx)) {
							lowerSlider(idx);
						}
						sliders[idx].posX += GameEngine.status;
					} else if (!tickSlider(idx)) {
						raiseSlider(idx);
					}
				} else {
					tickSlider(idx);
				}

				// Every pass ends here, so a slider left in 4/5 always ends the frame in 8/9.
				raiseSlider(idx);
			}
		}
	}

	/**
	 * Result-screen keys: 14 and 15 scroll the text, 12 saves and leaves after a loss, and 13
	 * either retries or goes on.
	 */
	private void handleKeys() {
		int replayMode;
		if (isEnabled(14)) {
			dialog.scrollTextUp();
		}
		if (isEnabled(15)) {
			dialog.scrollTextDown();
		}

		if (anySliderFinished() && isEnabled(12)) {
			if (messageIndex >= 0) {
				replayMode = anySliderFinished() ? mode - 16 : ++mode - 16;
				super.startTransition();
				PixelFormat.reset();
				// Leaving the level keeps the progress made so far.
				GameData.save();
				SceneManager.instance.setScene((short) 3);
			}
		}

		if (isEnabled(13)) {
			if (anySliderFinished()) {
				PixelFormat.reset();
				ResourceCache.reset();
				// The level is built again from its start, then moved on to the checkpoint.
				refresh();
				if (!this.survival) {
					// rewind to the start of the last reached wave
					replayMode = waveIndex == 0 ? PixelFormat.colorBuffer[0]
					                                            : PixelFormat.colorBuffer[waveIndex - 1];
					backLayer.scrollOffset = replayMode;
					for (int idx = 0; idx < PixelFormat.count; ++idx) {
						if (units[idx] != null && units[idx].inUse) {
							units[idx].posX = (short) (units[idx].posX
									- replayMode);
						}
						PixelFormat.keyX[idx] -= replayMode;
					}
					elapsed = waveStartTime;
				}
				// Play restarts at once, with the pause menu prepared but hidden, as after the
				// intro.
				introPhase = false;
				active = false;
				backLayer.frozen = false;
				messageIndex = -1;
				buildPauseMenu();
				dialog.visible = false;
				dialog.closable = false;
				setSoftKeys(7, 9);
				return;
			}
			// mode is bumped before subtracting, e.g. 18 becomes 19 and gives enterMode 3. The next
			// level is unlocked and saved. When the last level 38 becomes 39, scene 3 opens instead.
			int enterMode = anySliderFinished() ? mode - 16 : ++mode - 16;

			// Levels map into rows of 5: enterMode 3 sets unlocked[0][2], and enterMode 7 sets
			// unlocked[1][1].
			GameData.unlocked[(enterMode - 1) / 5][(enterMode - 1) % 5] = true;
			GameData.save();
			PixelFormat.reset();

			if(mode == 39) {
				SceneManager.instance.setScene((short) 3);
			} else {
				SceneManager.instance.setScene((short) (enterMode + 16));
			}
		}
	}

	/**
	 * Survival scenery cycle. Each time elapsed reaches 3000 it is reset to 0 and one timed step
	 * runs. The steps set frames on the slots found in prepare, with more objects on higher
	 * difficulty.
	 */
	private void runWave() {
		if (elapsed >= 3000) {
			elapsed = 0;
			// Steps 6 and 10 have no case, so the timed switch does nothing there until the wait
			// check below advances them.
			switch (phase2) {
			case 0:
				units[slotZ].setFrame(6);
				++phase2;
				break;
			case 1:
				units[slotZ].setFrame(8);
				++phase2;
				break;
			case 2:
				units[slotZ].setFrame(10);
				units[leftSlot].setFrame(2);
				units[rightSlot].setFrame(3);
				++phase2;
				break;
			case 3:
				units[slotA].setFrame(7);
				++phase2;
				break;
			case 4:
				units[slotA].setFrame(9);
				if(GameEngine.difficulty == 2) {
					units[slotB].setFrame(20);
					units[slotC].setFrame(21);
					units[slotD].setFrame(28);
					units[slotE].setFrame(29);
				}
				++phase2;
				break;
			case 5:
				units[slotA].setFrame(11);
				units[leftSlot].setFrame(1);
				units[rightSlot].setFrame(1);
				switch(GameEngine.difficulty) {
				// Difficulty 2 falls through into the difficulty 1 frames, so it also starts slotX
				// and slotY.
				case 2:
					units[slotB].setFrame(22);
					units[slotC].setFrame(23);
					units[slotD].setFrame(30);
					units[slotE].setFrame(31);
				case 1:
					units[slotX].setFrame(17);
					units[slotY].setFrame(13);
					break;
				case 0:
					// Difficulty 0 starts only one of slotX or slotY, chosen at random.
					if (Math.abs(world.nextRandom()) % 2 == 0) {
						units[slotX].setFrame(17);
						break;
					}
					units[slotY].setFrame(13);
					break;
				}
				++phase2;
				break;
			case 7:
				// slotX and slotY move on only once their animation has run out; the frames 18 and
				// 14 set here lead to 19 and 15 in step 9.
				if (units[slotX].getLoops() == 0) {
					units[slotX].setFrame(18);
				}
				if (units[slotY].getLoops() == 0) {
					units[slotY].setFrame(14);
				}
				units[slotZ].setFrame(8);
				units[slotA].setFrame(9);
				if(GameEngine.difficulty == 2) {
					units[slotB].setFrame(24);
					units[slotC].setFrame(25);
					units[slotD].setFrame(32);
					units[slotE].setFrame(33);
				}
				++phase2;
				break;
			case 8:
				units[slotZ].setFrame(6);
				units[slotA].setFrame(7);
				++phase2;
				break;
			case 9:
				if (units[slotX].frameIndex == 18) {
					units[slotX].setFrame(19);
				}
				if (units[slotY].frameIndex == 14) {
					units[slotY].setFrame(15);
				}
				units[slotZ].setFrame(4);
				units[slotA].setFrame(5);
				++phase2;
				break;
			case 11:
				if (units[slotX].getLoops() == 0) {
					units[slotX].setFrame(16);
				}
				if (units[slotY].getLoops() == 0) {
					units[slotY].setFrame(12);
				}
				if(GameEngine.difficulty == 2) {
					units[slotB].setFrame(26);
					units[slotC].setFrame(27);
					units[slotD].setFrame(34);
					units[slotE].setFrame(35);
				}
				// set back to first, loop
				phase2 = 0;
				break;
			}
		}

		// phases 6 and 10 wait until both animations have finished
		if ((phase2 == 6 || phase2 == 10) && units[slotX].getLoops() <= 0
				&& units[slotY].getLoops() <= 0) {
			++phase2;
		}

		// drain budget
		for (int idx = 0; idx < 2; ++idx) {
			if (sliders[idx].isCrouching()) {
				budget -= frameDelta;
			}
		}
	}

	/**
	 * True once any slider has finished. Otherwise survival ends at budget 0 or below, and normal
	 * modes end when the back layer stops scrolling outside a dialog. Modes 17 to 20 also end on
	 * time, e.g. mode 18 once elapsed passes 40000.
	 */
	private boolean isLevelOver() {
		if (!anySliderFinished()) {
			boolean done;
			if (survival) {
				done = this.budget <= 0;
			} else if (!backLayer.scrolled && !active) {
				done = true;
			} else {
				switch (mode) {
				case 17:
					done = elapsed > 35000;
					break;
				case 18:
					done = elapsed > 40000;
					break;
				case 19:
					done = elapsed > 47000;
					break;
				case 20:
					done = elapsed > 56000;
					break;
				default:
					done = false;
					break;
				}
			}
			if (!done) {
				return false;
			}
		}
		return true;
	}

	private boolean anySliderFinished() {
		return sliders[1].isFinished() || sliders[0].isFinished();
	}

	public final void paintFrame(Graphics g) {
		super.paintFrame(g);
	}

	/**
	 * Hiding the game mid-level (GameEngine.pause) opens the pause menu, so play does not go on
	 * when the game is shown again.
	 */
	public final void onPause() {
		// Nothing happens when a dialog is already up or the result screen is showing.
		if (!active && !isLevelOver()) {
			GameEngine.instance.pauseSound();
			dialog.closable = true;
			active = true;
			backLayer.frozen = true;
			setSoftKeys(8, 12);
		}
	}

	public final void onResume() {
		// Sound stays paused on return; the pause menu's resume entry starts it again.
		GameEngine.instance.pauseSound();
	}

}
