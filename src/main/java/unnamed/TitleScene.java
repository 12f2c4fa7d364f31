package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Level play screen for modes 17 to 21. It holds two Hero sliders, the scrolling object stage, the
 * HUD bars and the intro, pause and result menus. Modes 17 to 20 spawn Enemy objects as they
 * scroll in; mode 21 is survival and preloads all scenery objects.
 */
public final class LevelScreen extends Screen {

	private int mode;

	private boolean introPhase;

	private boolean autoPlay;

	private boolean menuOpen;

	private boolean survival;

	private int messageIndex;

	private int waveIndex;

	private int waveStartTime;

	private Hero[] sliders = new Hero[2];

	private int budget;

	private int phase2;

	private int leftSlot = -1;

	private int rightSlot = -1;

	private int slotX;

	private int slotY;

	private int slotZ;

	private int slotA;

	private int slotB = -1;

	private int slotC = -1;

	private int slotD = -1;

	private int slotE = -1;

	public LevelScreen(int mode) {
		this.mode = mode;
		introPhase = true;
		menuOpen = false;
		messageIndex = 0;
		waveIndex = 0;
		setSoftKeys(7, 11);
		beginTransition();
	}

	public final void onEnter() {
		scrollLayer = new Stage2();
		scrollLayer.backColor = 1857358;
		scrollLayer.clearBackground = true;
		scrollLayer.allocate(0);
		switch (mode) {
		case 17:
		case 18:
		case 19:
		case 20: {
			survival = false;
			int mode1 = mode;
			autoPlay = true;
			stage = Game.soundManager;
			stage.selectSlot(mode1);
			scrollLayer.initScroller(autoPlay);
			objects = new Enemy[Stage.count];
			break;
		}
		case 21: {
			survival = true;
			int mode1 = mode;
			budget = 100000;
			autoPlay = false;
			stage = Game.soundManager;
			stage.selectSlot(mode1);
			scrollLayer.initScroller(autoPlay);
			objects = new Sprite2[Stage.count];

			for(int i = 0; i < Stage.count; i++) {
				objects[i] = new Sprite2();
				objects[i].inUse = true;
				objects[i].init(Device.sheetId(), Stage.pitches[i]);
				objects[i].posX = (short) Stage.startX[i];
				objects[i].posY = (short) Stage.startY[i];
				objects[i].reset();
				objects[i].refresh();
			}

			// remember which object slots hold the animated scenery, by starting frame
			phase2 = 0;
			for(int i = 0; i < Stage.count; i++) {
				if(objects[i] != null) {
					switch(objects[i].frameIndex) {
					case 1:
						// Frame 1 appears on two objects. The first one found becomes leftSlot and
						// any later one rightSlot. slotB to slotE stay -1 unless found, and
						// runWave uses them only on level 2.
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
		hud = new Stage2();
		hud.clearBackground = false;
		hud.allocate(3);
		hud.addSprite(3075, 3072, 0);
		hud.addSprite(3076, 3073, 113);
		Stage2 sb = hud;
		int startIndex = 0;
		Device.setBank(2057, 2052);
		sb.frameIds[sb.spriteCount] = Device.bankId();
		sb.sheetIds[sb.spriteCount] = Device.sheetId();
		sb.animators[sb.spriteCount] = new Sprite();
		sb.animators[sb.spriteCount].tileSet = Device.tileSets[sb.sheetIds[sb.spriteCount]];
		sb.animators[sb.spriteCount].setFrame(startIndex);
		sb.sprites[sb.spriteCount] = sb.animators[sb.spriteCount];
		sb.positions[sb.spriteCount][0] = 0;
		sb.positions[sb.spriteCount][1] = 0;
		sb.frameIndex[sb.spriteCount] = startIndex;
		++sb.spriteCount;
		// Three sprites were added, but only two are shown. The third is the indicator, revealed
		// later by setSpriteCount(3).
		hud.setSpriteCount(2);
	}

	public final void render(Graphics g) {
		canvas.setClip(g, 0, scrollLayer.scrollY, scrollLayer.viewWidth, scrollLayer.viewHeight);
		g.translate(0, scrollLayer.scrollY);

		for (int idx = 0; idx < 2; ++idx) {
			if (!sliders[idx].isFinished()) {
				sliders[idx].render(g);
			}
		}

		if(hud != null) {
			// Undo the scroll offset so the HUD draws in fixed 128x128 screen coordinates.
			g.translate(0, - scrollLayer.scrollY);
			canvas.setClip(g, 0, 0, 128, 128);
			g.setColor(65280);
			int[] playerBounds = hud.getSpriteBounds(0);
			// Bar width scales with lives, e.g. 2 of 4 lives on a 40-pixel bar gives 20 pixels.
			if(sliders[0].lives != 0) g.fillRect(playerBounds[0], playerBounds[1], sliders[0].lives * playerBounds[2] / Hero.startLives, playerBounds[3]);
			int[] playerBounds2 = hud.getSpriteBounds(1);

			// draw for player 2
			if(sliders[1].lives != 0) {
				// Player 2's bar shrinks toward the right. It shifts right by the lost share, e.g.
				// 1 of 4 lives on 40 pixels draws at x+30 with width 10.
				if(Hero.startLives - sliders[1].lives == 0) {
					g.fillRect(playerBounds2[0], playerBounds2[1], (sliders[1].lives) * playerBounds2[2] / Hero.startLives, playerBounds2[3]);
				} else {
					g.fillRect(playerBounds2[0] + ((Hero.startLives - sliders[1].lives) * playerBounds2[2] / Hero.startLives), playerBounds2[1], (sliders[1].lives) * playerBounds2[2] / Hero.startLives, playerBounds2[3]);
				}
			}
		}
	}

	public final void onLoad() {
		Device.loadSet(3081);
		sliders[0] = new Hero();
		sliders[0].init(Device.sheetId(), 0);
		sliders[0].posX = (short) 10;
		sliders[0].posY = (short) Stage.slotB;
		Device.loadSet(3082);
		sliders[1] = new Hero();
		sliders[1].init(Device.sheetId(), 0);
		sliders[1].posX = (short) 10;
		sliders[1].posY = (short) Stage.tempo;

	}

	public final void onReady() {
		menu = new TextMenu();
		showText(Stage.delay);
		menu.visible = true;
		menu.listMode = false;
	}

	private void clearMenuLayout() {
		int[] array = new int[]{153, 162, 154};
		menu.setItemTotal(array.length);
		menu.setListBounds(0, 32, 128, 64);
		menu.itemValues = array;
		menu.setupList();
	}

	public final void update() {
		super.update();
		if (transitioning) {
			return;
		} else if (active) {
			elapsed -= frameTime;
			if (!scrollLayer.paused) {
				scrollLayer.paused = true;
			}
			if(introPhase) {
				if (isActionHeld(14)) {
					menu.scrollTextUp();
				}

				if (isActionHeld(15)) {
					menu.scrollTextDown();
				}
				if (isActionHeld(18) || isActionHeld(13)) {
					if (messageIndex < Stage.cursor) {
						hud.setSpriteCount(3);
						hud.setIndicatorFrame(Stage.notes[messageIndex]);
						// Even notes put the indicator at the top HUD bar (y 0), odd notes at the
						// bottom one (y 113).
						if(Stage.notes[messageIndex] % 2 == 0) {
							hud.setIndicatorY(0);
						} else {
							hud.setIndicatorY(113);
						}
						menu.setIconFrame(Stage.notes[messageIndex]);
						menu.setText(canvas.getText(
								Stage.durations[messageIndex]).substring(2));
						++messageIndex;
						return;
					} else {
						clearMenuLayout();
						menu.listMode = false;
						introPhase = false;
						active = false;
						scrollLayer.paused = false;
						hud.setSpriteCount(2);
						// -1 marks the intro as finished. In the result branch it means the result
						// text is not built yet.
						messageIndex = -1;
						menu.visible = false;
						setSoftKeys(7, 9);
					}
				}
				return;
			} else {
				if (isActionHeld(14)) {
					menu.moveUp();
				}

				if (isActionHeld(15)) {
					menu.moveDown();
				}

				if (isActionHeld(18) || this.isActionHeld(13)) {
					// 153 resumes, 154 restarts, and 162 first shows a confirmation text. A second
					// 162 while menuOpen starts the track.
					switch (menu.getSelectedValue()) {
					case 153:
						Game.instance.resumePlayback();
						scrollLayer.paused = false;
						menu.listMode = false;
						active = false;
						setSoftKeys(7, 9);
						break;
					case 154:
						Stage.reset();
						Sound.player.play((short) 3);
						break;
					case 162:
						if (menuOpen) {
							Game.instance.startTrack(mode);
							setSoftKeys(8, 12);
							menu.visible = false;
							menu.listMode = true;
							menuOpen = false;
							hud.setSpriteCount(2);
						} else {
							hud.setSpriteCount(3);
							hud.setIndicatorFrame(2);
							hud.setIndicatorY(0);
							menu.setIconFrame(0);
							menu.setText(canvas.getText(68));
							setSoftKeys(14, 13);
							menu.visible = true;
							menu.listMode = false;
							menuOpen = true;
						}
						break;
					}
				}

				// Back key. From the confirmation it returns to the pause text; otherwise it
				// resumes play.
				if (isActionHeld(12)) {
					if (menuOpen) {
						Game.instance.stopPlayback();
						showText(Stage.delay);
						setSoftKeys(8, 12);
						menu.visible = false;
						menu.listMode = true;
						hud.setSpriteCount(2);
					} else {
						Game.instance.resumePlayback();
						scrollLayer.paused = false;
						menu.listMode = false;
						active = false;
						setSoftKeys(7, 9);
					}
					menuOpen = false;
				}
				return;
			}
		} else if (!isWaveDone()) {
			for (int idx = 0; idx < 2; ++idx) {
				if (!sliders[idx].isFinished()) {
					sliders[idx].advance(frameTime);
				}
			}
			// collision check
			int[][] characterSliders = new int[13][];
			for (int idx = 0; idx < Stage.count; ++idx) {
				if (objects[idx] != null && objects[idx].inUse) {
					if (scrollLayer.containsPoint(objects[idx].posX,
							objects[idx].posY)) {
						objects[idx].onScreen = true;
						for (int idx2 = 0; idx2 < characterSliders.length; ++idx2) {
							Enemy enemy = objects[idx];
							int i = idx2;
							Enemy cm = enemy;
							int[] buffer = new int[Device.tileSets[cm.tileSetIndex]
							                                       .getFrameCount(cm.getImageIndex()) * 5];
							cm.collide(buffer, i);
							characterSliders[idx2] = buffer;
						}
						for (int idx2 = 0; idx2 < 2; ++idx2) {
							// Sliders in frame 10 take no collisions.
							if ((!sliders[idx2].isFinished())
									&& sliders[idx2].frameIndex != 10) {
								sliders[idx2].checkCollisions(characterSliders,
										objects[idx].posX, objects[idx].posY);
							}
						}
					} else {
						objects[idx].onScreen = false;
						// Outside survival, an object leaving the view saves its position and
						// frees its slot, so it respawns when that point scrolls back in. Survival
						// objects stay, because runWave addresses them by slot.
						if (mode != 21) {
							Stage.startX[idx] = objects[idx].posX;
							Stage.startY[idx] = objects[idx].posY;
							objects[idx] = null;
						}
					}
				} else if (mode != 21) {
					if (scrollLayer.containsPoint(Stage.startX[idx],
							Stage.startY[idx])) {
						if (autoPlay) {
							objects[idx] = new Enemy();
						}
						objects[idx].looping = Stage.looping[idx];
						objects[idx].inUse = true;
						objects[idx].init(Stage.enemySheet, Stage.pitches[idx]);
						objects[idx].posX = (short) Stage.startX[idx];
						objects[idx].posY = (short) Stage.startY[idx];
						objects[idx].reset();
						objects[idx].refresh();
						Enemy enemy = objects[idx];
						int i = Stage.envelopeC[idx];
						Enemy cm = enemy;
						// Modulo keeps the sub-frame in range, e.g. 7 with 3 sub-frames gives 1.
						enemy.setSubFrame(i
								% Device.tileSets[cm.tileSetIndex]
								                  .getSubFrameCount(cm.accumX));
					}
				}
			}

			for (int idx = 0; idx < 2; ++idx) {
				if (!sliders[idx].isFinished()) {
					short currFrame = sliders[idx].frameIndex;
					short currLoops = sliders[idx].subFrame;
					switch (currFrame) {
					case 0:
					case 2:
					case 4:
					case 6:
					case 8:
						// Odd frames are the hurt variants of the even frame below. The sub-frame
						// doubles on entry, e.g. 3 becomes 6.
						if (sliders[idx].isHurt()) {
							sliders[idx].setFrame(currFrame + 1);
							sliders[idx].setSubFrame(currLoops << 1);
						}
						break;
					case 1:
					case 3:
					case 5:
					case 7:
					case 9:
						if (!sliders[idx].isHurt()) {
							// On leaving hurt, the sub-frame is rounded down to even and then
							// halved, e.g. 7 becomes 6 and then 3.
							sliders[idx].setSubFrame(currLoops - currLoops % 2);
							sliders[idx].setFrame(currFrame - 1);
							sliders[idx].setSubFrame((currLoops - currLoops % 2) / 2);
							sliders[idx].clearHurt();
						}
						break;
					}
				}

				if ((!sliders[0].isFinished()) && (sliders[0].frameIndex != 10)
						&& (!sliders[1].isFinished())
						&& (sliders[1].frameIndex != 10)) {
					// While both sliders are active, the trailing one is pulled up to the leading
					// x. At most one wave boundary from Stage.volumes is passed per update, and
					// its time is kept for the rewind in handleKeys.
					if (sliders[0].posX < sliders[1].posX) {
						sliders[0].posX = sliders[1].posX;
					} else {
						sliders[1].posX = sliders[0].posX;
					}
					if (waveIndex < Stage.volumes.length
							&& scrollLayer.scroller.position >= Stage.volumes
							[waveIndex]) {
						++waveIndex;
						waveStartTime = elapsed;
					}
				}

				sliders[idx].updateMotion(frameTime);

				// Frames 2 and 3 are the press frames. When their loops run out, survival moves
				// them on to 6 or 7 and other modes return them to 0 or 1.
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
				sweepSliders();
			} else {
				updateSliders();
			}
		} else {
			if (!scrollLayer.paused) {
				scrollLayer.paused = true;
			}
			// Builds the result text once. messageIndex becomes 100 if a slider finished and 0
			// otherwise, so this block does not repeat.
			if (messageIndex == -1) {
				menu.clearIcon();
				menu = null;
				menu = new TextMenu();

				menu.visible = true;
				menu.listMode = false;

				setSoftKeys(154, 3);
				if (hasSliders()) {
					messageIndex = 100;
					menu.setIconBounds(8, 56, 112, 16);
					menu.setTextBox(
							canvas.getText(156),
							(128 - canvas.stringWidth(canvas
									.getText(44))) / 2,
									(128 - canvas.getFontHeight()) / 2, 112, 16);
					setSoftKeys(154, 157);
				} else {
					messageIndex = 0;
					menu.setIconBounds(8, 56, 112, 16);
					menu.setTextBox(
							canvas.getText(155),
							(128 - canvas.stringWidth(canvas
									.getText(44))) / 2,
									(128 - canvas.getFontHeight()) / 2, 112, 16);
					setSoftKeys(7, 3);
				}
			}
			handleKeys();
		}
	}

	private void showText(int id) {
		menu.setIconBounds(8, 15, 112, 97);
		menu.setTextBox(canvas.getText(id), 16, 16, 96, 96);
	}

	/**
	 * Input handling outside survival. Each frame helper returns true only when it changed the
	 * frame, so callers chain a fallback on false.
	 */
	private void updateSliders() {
		// pause menu
		if (isActionHeld(13)) {
			Game.instance.pausePlayback();
			menu.listMode = true;
			active = true;
			scrollLayer.paused = true;
			setSoftKeys(8, 12);
		}
		if (isActionPressed(14)) {
			pressSlider(0);
		}
		if (isActionPressed(15)) {
			pressSlider(1);
		}
		if (isActionPressed(5)) {
			if (!raiseSliderAlt(0)) {
				nudgeRight(0);
			}
		} else {
			if (!isActionPressed(15)) {
				if (!lowerSliderAlt(0)) {
					nudgeLeft(0);
				}
			}
		}
		if (isActionPressed(0)) {
			if (!raiseSliderAlt(1)) {
				nudgeRight(1);
			}
		} else {
			if (!isActionPressed(15)) {
				if (!lowerSliderAlt(1)) {
					nudgeLeft(1);
				}
			}
		}
		for (int idx = 0; idx < 2; ++idx) {
			if (sliders[idx].frameIndex != 10) {
				if (!(isActionPressed(17))
						&& !(isActionPressed(11))) {
					if (!(isActionPressed(16))
							&& !(isActionPressed(10))) {
						if (!dropSlider(idx)) {
							lowerSlider(idx);
						}
					} else {
						if (sliders[idx].posX > 0) {
							sliders[idx].posX -= Game.counter;
							if (!tickSlider(idx)) {
								raiseSlider(idx);
							}
						} else {
							dropSlider(idx);
						}
					}
				} else {
					// Step is half of Game.counter but at least 1, e.g. 5 gives 2 and 1 gives 1.
					// The move is taken only while the right edge stays inside viewWidth.
					int moved = 1;
					if (Game.counter / 2 != 0) {
						moved = Game.counter / 2;
					}
					if (sliders[idx].posX + sliders[idx].getWidth() + moved < scrollLayer.viewWidth) {
						sliders[idx].posX += moved;
						dropSlider(idx);
					}
				}
			}
		}
	}

	/**
	 * Frames 0/1 become 6/7.
	 */
	private boolean tickSlider(int idx) {
		if (sliders[idx].frameIndex == 0 || sliders[idx].frameIndex == 1) {
			sliders[idx].setFrame(sliders[idx].frameIndex + 6);
			return true;
		}
		return false;
	}

	/**
	 * Frames 6/7 become 0/1.
	 */
	private boolean dropSlider(int idx) {
		if (sliders[idx].frameIndex == 6 || sliders[idx].frameIndex == 7) {
			sliders[idx].setFrame(sliders[idx].frameIndex - 6);
			return true;
		}
		return false;
	}

	/**
	 * Frames 4/5 become 8/9.
	 */
	private boolean raiseSlider(int idx) {
		if (sliders[idx].frameIndex == 4 || sliders[idx].frameIndex == 5) {
			sliders[idx].setFrame(sliders[idx].frameIndex + 4);
			return true;
		}
		return false;
	}

	/**
	 * Frames 8/9 become 4/5.
	 */
	private boolean lowerSlider(int idx) {
		if (sliders[idx].frameIndex == 8 || sliders[idx].frameIndex == 9) {
			sliders[idx].setFrame(sliders[idx].frameIndex - 4);
			return true;
		}
		return false;
	}

	/**
	 * Frames 0/1 become 4/5.
	 */
	private boolean raiseSliderAlt(int idx) {
		if (sliders[idx].frameIndex == 0 || sliders[idx].frameIndex == 1) {
			sliders[idx].setFrame(sliders[idx].frameIndex + 4);
			return true;
		}
		return false;
	}

	/**
	 * Frames 4/5 become 0/1.
	 */
	private boolean lowerSliderAlt(int idx) {
		if (sliders[idx].frameIndex == 4 || sliders[idx].frameIndex == 5) {
			sliders[idx].setFrame(sliders[idx].frameIndex - 4);
			return true;
		}
		return false;
	}

	/**
	 * Frames 6/7 become 8/9.
	 */
	private boolean nudgeRight(int idx) {
		if (sliders[idx].frameIndex == 6 || sliders[idx].frameIndex == 7) {
			sliders[idx].setFrame(sliders[idx].frameIndex + 2);
			return true;
		}
		return false;
	}

	/**
	 * Frames 8/9 become 6/7.
	 */
	private boolean nudgeLeft(int idx) {
		if (sliders[idx].frameIndex == 8 || sliders[idx].frameIndex == 9) {
			sliders[idx].setFrame(sliders[idx].frameIndex - 2);
			return true;
		}
		return false;
	}

	/**
	 * Frames 11/12 become 6/7.
	 */
	private boolean dropSliderFrame(int idx) {
		if (sliders[idx].frameIndex == 11 || sliders[idx].frameIndex == 12) {
			sliders[idx].setFrame(sliders[idx].frameIndex - 5);
			return true;
		}
		return false;
	}

	/**
	 * 2 plus parity keeps the hurt state, e.g. frame 5 gives 3 and frame 4 gives 2. This is
	 * skipped while already pressing or in frame 10.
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
	 * Frame 13 becomes 8.
	 */
	private boolean finishSlider(int idx) {
		if (sliders[idx].frameIndex == 13) {
			sliders[idx].setFrame(8);
			return true;
		}
		return false;
	}

	/**
	 * Survival input. It follows the same frame chaining as updateSliders, plus the 11/12 and 13
	 * frames.
	 */
	private void sweepSliders() {

		if (isActionHeld(13)) {
			Game.instance.pausePlayback();
			menu.listMode = true;
			active = true;
			scrollLayer.paused = true;
			setSoftKeys(8, 12);
		}
		if (isActionHeld(13)) {
			menu.listMode = true;
			active = true;
			scrollLayer.paused = true;
			setSoftKeys(8, 12);
		}
		if (isActionPressed(5)) {
			if (!raiseSliderAlt(0)) {
				if (!finishSlider(0)) {
					nudgeRight(0);
				}
			}
		} else {
			if (!lowerSliderAlt(0)) {
				nudgeLeft(0);
			}
		}
		if (isActionPressed(0)) {
			if (!raiseSliderAlt(1)) {
				if (!finishSlider(1)) {
					nudgeRight(1);
				}
			}
		} else {
			if (!lowerSliderAlt(1)) {
				nudgeLeft(1);
			}
		}
		if (isActionPressed(14)) {
			pressSlider(0);
		}
		if (isActionPressed(15)) {
			pressSlider(1);
		}
		for (int idx = 0; idx < 2; ++idx) {
			if (sliders[idx].frameIndex != 10) {
				if (isActionPressed(16)
						&& !isActionPressed(17)) {
					if (sliders[idx].posX > 0) {
						int target = idx;
						LevelScreen screen = this;
						boolean matched;
						if (screen.sliders[target].frameIndex != 6
								&& screen.sliders[target].frameIndex
								!= 7) {
							matched = false;
						} else {
							// Frames 6/7 become 11/12.
							screen.sliders[target].setFrame(screen.sliders[target].frameIndex + 5);
							matched = true;
						}
						if (!matched) {
							lowerSlider(idx);
						}
						sliders[idx].posX -= Game.counter;
					} else if (!dropSliderFrame(idx)) {
						raiseSlider(idx);
					}
				} else {
					dropSliderFrame(idx);
				}
				if (isActionPressed(17)
						&& !isActionPressed(16)) {
					boolean moving = false;
					// mode minus 16, so case 5 is mode 21 and case 10 is mode 26. Mode 26 limits
					// the right edge to 80 instead of 128.
					switch (mode - 16) {
					case 5:
						if (sliders[idx].posX + sliders[idx].getWidth()
								+ Game.counter < 128) {
							moving = true;
							break;
						}
						break;
					case 10:
						if (sliders[idx].posX + sliders[idx].getWidth()
								+ Game.counter < 80) {
							moving = true;
							break;
						}
						break;
					default:
						if (sliders[idx].posX + sliders[idx].getWidth()
								+ Game.counter < 128) {
							moving = true;
						}
					}
					if (moving) {
						if (!dropSlider(idx)) {
							lowerSlider(idx);
						}
						sliders[idx].posX += Game.counter;
					} else if (!tickSlider(idx)) {
						raiseSlider(idx);
					}
				} else {
					tickSlider(idx);
				}

				raiseSlider(idx);
			}
		}
	}

	private void handleKeys() {
		int replayMode;
		if (isActionHeld(14)) {
			menu.scrollTextUp();
		}
		if (isActionHeld(15)) {
			menu.scrollTextDown();
		}

		if (hasSliders() && isActionHeld(12)) {
			if (messageIndex >= 0) {
				// Without a finished slider, mode is incremented first, so the next level is
				// entered.
				replayMode = hasSliders() ? mode - 16 : ++mode - 16;
				super.beginTransition();
				Stage.reset();
				Effects.start(replayMode);
				Sound.player.play((short) 3);
			}
		}

		if (isActionHeld(13)) {
			if (hasSliders()) {
				Stage.reset();
				Device.clear();
				clearIcon();
				if (!this.survival) {
					// rewind to the start of the last reached wave
					replayMode = waveIndex == 0 ? Stage.volumes[0]
					                                            : Stage.volumes[waveIndex - 1];
					scrollLayer.scrollOffset = replayMode;
					for (int idx = 0; idx < Stage.count; ++idx) {
						if (objects[idx] != null && objects[idx].inUse) {
							objects[idx].posX = (short) (objects[idx].posX
									- replayMode);
						}
						Stage.startX[idx] -= replayMode;
					}
					elapsed = waveStartTime;
				}
				introPhase = false;
				active = false;
				scrollLayer.paused = false;
				messageIndex = -1;
				clearMenuLayout();
				menu.visible = false;
				menu.listMode = false;
				setSoftKeys(7, 9);
				return;
			}
			// mode is bumped before subtracting, e.g. 18 becomes 19 and gives enterMode 3. When 21
			// becomes 22, sound 3 plays instead.
			int enterMode = hasSliders() ? mode - 16 : ++mode - 16;

			Effects.play(enterMode);
			Stage.reset();

			if(mode == 22) {
				Sound.player.play((short) 3);
			} else {
				Sound.player.play((short) (enterMode + 16));
			}
		}
	}

	/**
	 * Survival scenery cycle. Every 3000 of elapsed it advances one phase from 0 to 11, with
	 * elapsed reset to 0 so each interval counts from the last step. Phases 6 and 10 have no timed
	 * case and end through the check below.
	 */
	private void runWave() {
		if (elapsed >= 3000) {
			elapsed = 0;
			switch (phase2) {
			case 0:
				objects[slotZ].setFrame(6);
				++phase2;
				break;
			case 1:
				objects[slotZ].setFrame(8);
				++phase2;
				break;
			case 2:
				objects[slotZ].setFrame(10);
				objects[leftSlot].setFrame(2);
				objects[rightSlot].setFrame(3);
				++phase2;
				break;
			case 3:
				objects[slotA].setFrame(7);
				++phase2;
				break;
			case 4:
				objects[slotA].setFrame(9);
				if(Game.level == 2) {
					objects[slotB].setFrame(20);
					objects[slotC].setFrame(21);
					objects[slotD].setFrame(28);
					objects[slotE].setFrame(29);
				}
				++phase2;
				break;
			case 5:
				objects[slotA].setFrame(11);
				objects[leftSlot].setFrame(1);
				objects[rightSlot].setFrame(1);
				switch(Game.level) {
				// Level 2 falls through into the level 1 frames, so it also starts slotX and
				// slotY.
				case 2:
					objects[slotB].setFrame(22);
					objects[slotC].setFrame(23);
					objects[slotD].setFrame(30);
					objects[slotE].setFrame(31);
				case 1:
					objects[slotX].setFrame(17);
					objects[slotY].setFrame(13);
					break;
				case 0:
					// Level 0 starts only one of slotX or slotY, chosen at random.
					if (Math.abs(Stage2.random.nextInt()) % 2 == 0) {
						objects[slotX].setFrame(17);
						break;
					}
					objects[slotY].setFrame(13);
					break;
				}
				++phase2;
				break;
			case 7:
				if (objects[slotX].getLoops() == 0) {
					objects[slotX].setFrame(18);
				}
				if (objects[slotY].getLoops() == 0) {
					objects[slotY].setFrame(14);
				}
				objects[slotZ].setFrame(8);
				objects[slotA].setFrame(9);
				if(Game.level == 2) {
					objects[slotB].setFrame(24);
					objects[slotC].setFrame(25);
					objects[slotD].setFrame(32);
					objects[slotE].setFrame(33);
				}
				++phase2;
				break;
			case 8:
				objects[slotZ].setFrame(6);
				objects[slotA].setFrame(7);
				++phase2;
				break;
			case 9:
				if (objects[slotX].frameIndex == 18) {
					objects[slotX].setFrame(19);
				}
				if (objects[slotY].frameIndex == 14) {
					objects[slotY].setFrame(15);
				}
				objects[slotZ].setFrame(4);
				objects[slotA].setFrame(5);
				++phase2;
				break;
			case 11:
				if (objects[slotX].getLoops() == 0) {
					objects[slotX].setFrame(16);
				}
				if (objects[slotY].getLoops() == 0) {
					objects[slotY].setFrame(12);
				}
				if(Game.level == 2) {
					objects[slotB].setFrame(26);
					objects[slotC].setFrame(27);
					objects[slotD].setFrame(34);
					objects[slotE].setFrame(35);
				}
				// set back to first, loop
				phase2 = 0;
				break;
			}
		}

		// phases 6 and 10 wait until both animations have finished
		if ((phase2 == 6 || phase2 == 10) && objects[slotX].getLoops() <= 0
				&& objects[slotY].getLoops() <= 0) {
			++phase2;
		}

		// drain budget
		for (int idx = 0; idx < 2; ++idx) {
			if (sliders[idx].isCrouching()) {
				budget -= frameTime;
			}
		}
	}

	/**
	 * Done once either slider is finished. Survival ends when the budget reaches 0. Other modes
	 * end when scrolling stops outside a menu, or when elapsed passes 35000, 40000, 47000 or 56000
	 * for modes 17 to 20; any other mode never times out.
	 */
	private boolean isWaveDone() {
		if (!hasSliders()) {
			boolean done;
			if (survival) {
				done = this.budget <= 0;
			} else if (!scrollLayer.scrolling && !active) {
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

	private boolean hasSliders() {
		return sliders[1].isFinished() || sliders[0].isFinished();
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}

	/**
	 * Returning to the screen mid-level opens the pause menu rather than resuming play.
	 */
	public final void onShow() {
		if (!active && !isWaveDone()) {
			Game.instance.pausePlayback();
			menu.listMode = true;
			active = true;
			scrollLayer.paused = true;
			setSoftKeys(8, 12);
		}
	}

	public final void onHide() {
		Game.instance.pausePlayback();
	}

}
