/*
 * Builds the main play screen in one constructor pass, working in world units that take in the
 * viewport's letterbox gutters. It applies the level mode to the shared board model and derives a
 * square tile area from the stage's aspect ratio. Coin, record and progress badges, two bonus
 * buttons, a basket, and pause, home and back buttons are then laid out around it. Each widget is
 * registered with the PuzzleBoard and the controller. Tap handlers call back into the controller
 * after a pulse animation. Two busy flags keep a bonus button from acting twice while its
 * animation runs.
 */
package app.board2;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.Viewport;

import analytics.Analytics;
import action.ActorEffects;
import app.audio.CommonStorage;
import app.core.BonusManager;
import app.core.EffectFactory;
import app.core.GameAssets;
import app.core.GameStorage;
import app.core.ImageUtils;
import app.core.Palette;
import app.core.SoundManager;
import app.core.SpriteCache;
import app.core.StateChecker;
import app.grid.ItemKind;
import app.model.FieldSize;
import app.model.GameBoard;
import app.stage.BaseStage.LevelMode;
import app.stage.ClassicGameScreen;
import app.ui2.BonusButton;
import app.ui2.PressFeedbackListener;
import app.ui2.PuzzleBoard;
import app.ui2.ShapeLayout;
import ui.score.BonusBadge;
import ui.score.RecordBadge;
import ui.score.ScoreBadge;
import ui.score.ScorePanel;

public class GameStage extends BaseStage implements Bounds {
	private final Viewport viewport;
	private final app.stage.BaseStage controller2;
	private final StateChecker navigator2;
	/**
	 * Visible-area edges in world units. Left and bottom are negative when gutters exist, so
	 * drawing can reach into the letterbox.
	 */
	private final float top, bottom, left, right; 
	private final float height, width;
	/**
	 * Side of the square play area, before PuzzleBoard snaps it to the grid step.
	 */
	private final float tileSize;
	
	private final PuzzleBoard board;
	private Image pauseButton;
	/**
	 * Set on the first skip tap and never cleared, so later taps are ignored.
	 */
	private boolean skipPressed = false;
	/**
	 * Set when a bonus tap starts and cleared by every branch, in the animation callback when one
	 * runs, so taps during the pulse are dropped.
	 */
	private boolean transpositionBusy = false;
	private boolean hammerBusy = false;
	private Image skipButton;
	
	public GameStage(Viewport viewport, StateChecker navigator, 
		app.stage.BaseStage controller, Batch batch) {
		super(viewport, navigator, controller, batch);
		
		this.viewport = viewport;
		this.controller2 = controller;
		this.navigator2 = navigator;
		
		final Camera camera = getCamera();

		final float width = camera.viewportWidth;
		final float height = camera.viewportHeight;
		final float worldHeight = this.getHeight();
		final float screenHeight = getViewport().getScreenHeight();
		// Converts screen pixels to world units. For example, world height 1280 over screen height
		// 2560 gives 0.5, so a 100 px top gutter becomes 50 units.
		final float scale = worldHeight / screenHeight;
		final float top = getViewport().getTopGutterHeight() * scale;
		final float left = getViewport().getLeftGutterWidth() * scale;
		final float right = getViewport().getRightGutterWidth() * scale;
		
		// The top edge extends past the camera viewport by the top gutter, and the bottom edge
		// goes below zero by the bottom gutter.
		this.top = height + top;
		final float top2 = this.top;
		this.bottom = -getViewport().getBottomGutterHeight() * scale;
		final float bottom = this.bottom;
		this.left = -left;
		final float left2 = this.left;
		this.right = width + right;
		final float right2 = this.right;
		// Truncated to whole units, so width and height can be up to one unit smaller than the
		// edge difference.
		this.height = (int)(top2 - bottom);
		this.width = (int)(right2 - left2);
		
		final float w = this.width;
		final float h = this.height;
		
		final GameAssets assets = GameAssets.getInstance();
		final float borderWidth = Math.min(w, h) * 0.1f;

		Sprite s = assets.getAtlasSprite("White");
		
		// The backdrop overhangs the visible area by half the border on each side. With w=720 and
		// h=1400 the border is 72, so the rectangle is 792x1472 placed at (left-36, bottom-36).
		s.setSize(w + borderWidth, h + borderWidth);
		final Actor r = ImageUtils.toImage(s);
		r.setColor(Palette.pureBlack);
		r.setPosition(0.5f * (w - r.getWidth()) + left2, 0.5f * (h - r.getHeight()) + bottom);
		addActor(r);
		
		// Must run before the grid is read below, since it loads the saved state and resizes the
		// board.
		applyGameMode(controller.getLevelMode());
		
		final GameBoard grid = GameBoard.getInstance();
		final CommonStorage commonStorage = CommonStorage.getInstance();
		grid.reset();
		controller.markDirty();
		controller.setStartTime(grid.getTimestamp());
		controller.clearState();
		
		final int boardWidth = grid.getWidth();
		final int boardHeight = grid.getHeight();
		// Tall screens use a smaller ratio k. For w=720, h=1400: 1400/720≈1.94 ≥ 1.86, so k=1.68,
		// and 1400 ≥ 1209.6 gives tileSize 612. For h=1280, k stays 1.86 and 1280 < 1339.2, so
		// tileSize = 0.85*1280/1.86 ≈ 585.
		float k = 1.86f;
		k = (h / w >= k) ? 1.68f : k;
		tileSize = (h >= k * w) ? 0.85f * w : 0.85f * (h / k);
		
		// Integer board size fitted to the grid width; the leftover is split as padding below.
		final int size = PuzzleBoard.snapToStep((int)tileSize, boardWidth);
		
		final float left1 = left2 + (w - tileSize) * 0.5f;
		final float x5 = left2 + (w - tileSize) * 0.5f;
		final float right1 = left1 + tileSize;
		
		// Reference line for the badge row, set above the centre by a share of the tile area
		// scaled by k.
		final float y5 = bottom + 0.5f * h + tileSize * k * 0.575f;
		
		// Base size for the square buttons and badges, 15% of the snapped board size.
		final float sz = size * 0.15f;
		final float b = bottom;

		final BonusBadge moveView = new BonusBadge();
		
		s = assets.getAtlasSprite("ButtonPigBackground");
		s.setSize(sz, sz);
		moveView.setFont(assets.getRumRaisinFontMinor6());
		moveView.layout(s);

		// Initial spot at the top right of the tile area; it is moved into the bonus row further
		// down.
		moveView.setPosition(x5 + tileSize * 1.05f - moveView.getWidth(),
				y5 - moveView.getHeight());
		
		moveView.setValue(commonStorage.getPigCoinBalance());

		addActor(moveView);
		final BonusBadge moveView1 = moveView;
		
		s = assets.getAtlasSprite("Pig");

		float a = sz * 0.7f;
		ImageUtils.fitWidth(s, a);
		s.setOriginCenter();
		final Image tipImage = ImageUtils.toImage(s, Touchable.enabled);
		final Image tipImage2 = tipImage;

		// The pig icon sits horizontally centred on the badge, 28% up from its base.
		float x = moveView1.getX();
		float y = moveView1.getY() + 0.28f * moveView1.getHeight();
		tipImage.setOrigin(Align.center);
		tipImage.setPosition(x + (moveView1.getWidth() - tipImage.getWidth()) * 0.5f,
				y);
		tipImage.setOrigin(Align.center);
		moveView1.setOrigin(Align.center);
		tipImage.setOrigin(Align.center);
		// A tap pulses both the badge and the icon; undo runs only after the badge's pulse
		// finishes.
		tipImage.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						controller2.undo();
					}
				};
				ActorEffects.pulseThen(moveView1, r);
				ActorEffects.pulse(tipImage2);
			}
		});
		// Added hidden; the board receives it through setDialogImage and controls its visibility.
		tipImage.setVisible(false);
		addActor(tipImage);

		final SpriteCache cache = SpriteCache.getInstance();
		final SpriteCache.SpriteStyle spriteStyle = grid.getMode();
		// Changes the cache style only when it differs from the grid's mode.
		if (cache.getStyle() != spriteStyle) {
			cache.setStyle(spriteStyle);
		}
		
		controller.setGame(grid);
		controller.setMessageNo(0);
		
        final ScoreBadge score = new ScoreBadge();
		score.setBackgroundName("CoinsBackground");
		score.layout(0.3f * tileSize, 0.33f * (0.3f * tileSize));
		// Left badge in the row just below y5, nudged 1% of the tile size past the left edge of
		// the tile area.
		score.setPosition(left1 - 1e-2f * tileSize, y5
				- score.getHeight() - 0.05e-1f * tileSize);
		score.setScore(commonStorage.getCoinBalance());
		score.setOrigin(Align.center);
		score.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ActorEffects.pulse(score);
				controller2.setGrid(ItemKind.Turn);
			}
		});
		addActor(score);
		
		final Sprite back = assets.getBackButtonSprite();
		back.setOriginCenter();
		ImageUtils.fitWidth(back, tileSize * 0.1f);
		final Image backButton = ImageUtils.toImage(back, Touchable.enabled);
		backButton.setOrigin(Align.center);
		// Margins shrink from 10% to 5% of the width and the vertical offset from 1.1 to 1.05 of
		// the height when a 10%-wider button would reach the coin badge's x.
		final float backX;
		final float backOffset;
		// move closer to the edge when the button would reach the coin badge
		if (backButton.getWidth() * 1.1f + left2 >= left1 - 1e-2f * tileSize) {
			backX = left2 + backButton.getWidth() * 0.05f;
			backOffset = backButton.getHeight() * 1.05f;
		} else {
			backX = left2 + backButton.getWidth() * 0.1f;
			backOffset = backButton.getHeight() * 1.1f;
		}
		backButton.setPosition(backX, top2 - backOffset);
		backButton.addListener(new PressFeedbackListener(backButton) {
			@Override
			public void onTapped() {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						controller2.quitGame();
					}
				};
				ActorEffects.pulseScaled(backButton, 1.2f, r);
			}
		});
		addActor(backButton);
		
		final RecordBadge record = new RecordBadge();
		record.setBackgroundName("CoinsBackground");
		record.layout(0.3f * tileSize, 0.33f * (0.3f * tileSize));
		// Right-aligned mirror of the coin badge, using the same row height.
		record.setPosition(right1 - 0.3f * tileSize - 1e-2f * tileSize, y5
				- score.getHeight() - 0.05e-1f * tileSize);
		record.setRecord(grid.getUndoCount());
		record.setOrigin(Align.center);
		record.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ActorEffects.pulse(record);
			}
		});
		addActor(record);
		
		final ScorePanel label = new ScorePanel();
		float w2 = tileSize * 0.2f;
		float h2 = tileSize * 0.12f;
		label.layout(w2, h2);
		label.setLabelText(grid.getHintCount());
		// Centred horizontally over the tile area and vertically within the badge row.
		label.setPosition(x5 + (tileSize - w2) * 0.5f, y5
				- score.getHeight() - 0.05e-1f * tileSize + (score.getHeight() - h2) * 0.5f);
		addActor(label);
		
		// The last argument works out to 0.7*size/3, passed to PuzzleBoard's constructor.
		board = new PuzzleBoard(size, boardWidth, boardHeight, controller, grid,
			(size - size * 0.3f) / 3.0f);

		// Half the gap between the raw tile size and the snapped board size, used to centre the
		// board.
		final float padding = 0.5f * (tileSize - size);
		final float h1 = board.getPixelHeight();
		final int h3 = (int)h1;
		// Drops the board slightly below the badge row; for k=1.68 and tileSize 612 the offset is
		// about -15.4.
		final float offset = -(k * tileSize * 0.015f);
		final float v = left1 + padding;
		final float v1 = y5 - score.getHeight() - 0.05e-1f * tileSize + offset - h1;
		board.setBoardVisible(true);
		board.setPosition(v, v1);
		board.setBounds(v, v1, size, h3);
		board.setLevelData(this);
		// The board gets the stage's top and bottom edges and references to every widget it
		// updates.
		board.setOffsetY(this.top);
		board.setBottomLimit(b);
		board.setBoardStage(this);
		board.setScoreView(score);
		board.setRecordView(record);
		board.setProgressView(label);
		board.setDialogImage(tipImage);
		board.setMoveView(moveView);
		BitmapFont font = assets.getRumRaisinFontMinor1();
		float fontScale = 0.35f;
		// Scaling by sz/lineHeight makes the line height 35% of sz. For example, sz=90 and a line
		// height of 60 at scale 1 give scale 0.525, so the line height becomes 31.5.
		fontScale = fontScale * sz * font.getScaleY() / font.getLineHeight();
		font.getData().setScale(fontScale);
		BitmapFont font2 = assets.getRumRaisinFontMinor2();
		fontScale = 0.3f;
		fontScale = fontScale * sz * font2.getScaleY() / font2.getLineHeight();
		font2.getData().setScale(fontScale);
		
		BonusButton bonus = new BonusButton("ButtonTransposition",
				ItemKind.Back, 5);
		final BonusButton button2 = bonus;
		bonus.setup(sz, sz, font, font2);
		bonus.setCount(grid.getThreshold());
		bonus.setActive(true);

		final float k2 = 1.05f;
		float d = Math.abs(board.getPadding());
		// The bonus row sits one button height plus slightly more than the board padding below the
		// board.
		final float y4 = v1 - sz - k2 * d;
		final float x4 = v + 0.5f * (size - button2.getWidth());
		// x4 centres a button under the board, and x3 shifts left by 0.65 sz. The row then runs
		// basket, transposition and hammer at 1.3 sz steps, followed by the pig badge.
		final float x3 = x4 - 0.5f * (sz * 1.3f);
		
		s = assets.getAtlasSprite("ButtonBasket");
		s.setSize(sz, sz);
		final Image basket = ImageUtils.toImage(s, Touchable.enabled);
		final Image basket2 = basket;
		basket2.setOrigin(Align.center);
		basket2.addListener(new PressFeedbackListener(basket2) {
			@Override
			public void onTapped() {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						controller2.setGrid(ItemKind.Turn);
					}
				};
				ActorEffects.pulseThen(basket2, r);
			}
		});
		basket2.setPosition(x3 - sz * 1.3f, y4);
		addActor(basket2);
		
		board.setBoardTop(y4);
		
		bonus.setPosition(x3, y4);
		
		final Image backgroundImage = bonus.getBackground();
		backgroundImage.setOrigin(Align.center);
		
		bonus = new BonusButton("ButtonHammer", ItemKind.Hammer, 5);
		final BonusButton button3 = bonus;
		
		bonus.setup(sz, sz, font, font2);
		bonus.setCount(grid.getTurn());
		bonus.setActive(true);

		final float h4 = button3.getHeight();
		// The hammer goes one transposition-button width times 1.3 to the right.
		final float x2 = x3 + button2.getWidth() * 1.3f;
		
		button3.setPosition(x2, y4);
		
		final Image backgroundImage2 = bonus.getBackground();
		backgroundImage2.setOrigin(Align.center);
		
		PressFeedbackListener listener;
		backgroundImage.addListener(listener = new PressFeedbackListener(backgroundImage) {
			@Override
			public void onTapped() {
				// Taps are ignored while the controller is ready. Otherwise the hammer is
				// collapsed first, so only one bonus is expanded at a time.
				if (controller2.isReady()) {
					return;
				}
				clearSelection(button3);
				if (button2.hasActions()) {
					return;
				}
				// An expanded button collapses and calls onLose. Visible coins spend through
				// countMatches and expand once neither coins nor the add button remain. A visible
				// add button opens the purchase grid. Any other state expands immediately.
				if (transpositionBusy) {
					return;
				}
				transpositionBusy = true;
				if (button2.isExpanded()) {
					button2.setExpanded(false);
					controller2.onLose();
					transpositionBusy = false;
                } else if (button2.isCoinVisible()) {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							controller2.countMatches(button2.getModel(),
								button2.getBonusAmount(), 1);
							board.updateCounters();
							// Rechecked after spending, because countMatches and updateCounters
							// can hide the coin and add controls.
							if (!button2.isCoinVisible() && !button2.isAddButtonVisible()) {
								button2.setExpanded(true);
								controller2.spawnBonus();
							}
							transpositionBusy = false;
                        }
					};
					ActorEffects.pulseThen(backgroundImage, r);
				} else if (button2.isAddButtonVisible()) {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							controller2.setGrid(ItemKind.Back);
							transpositionBusy = false;
						}
					};
					ActorEffects.pulseThen(backgroundImage, r);
				} else {
					button2.setExpanded(true);
					controller2.spawnBonus();
					transpositionBusy = false;
				}
			}
		});
		addActor(button2);
		board.setBackButton(button2);
		
		backgroundImage2.addListener(new PressFeedbackListener(backgroundImage2) {
			@Override
			public void onTapped() {
				// Guarded by isActive, unlike the transposition handler. It also collapses the
				// transposition button and calls onLose even when the tap is then dropped by the
				// animation or busy checks.
				if (controller2.isActive()) {
					return;
				}
				clearSelection(button2);
				controller2.onLose();

				if (button3.hasActions()) {
					return;
				}
				if (hammerBusy) {
					return;
				}
				hammerBusy = true;
				if (button3.isExpanded()) {
					button3.setExpanded(false);
					hammerBusy = false;
				} else if (button3.isCoinVisible()) {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							controller2.countMatches(button3.getModel(),
								button3.getBonusAmount(), 1);
							board.updateCounters();
							if (!button3.isCoinVisible() && !button3.isAddButtonVisible()) {
								button3.setExpanded(true);
								controller2.spawnNext();
							}
							hammerBusy = false;
						}
					};
					ActorEffects.pulseThen(backgroundImage2, r);
				} else if (button3.isAddButtonVisible()) {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							controller2.setGrid(ItemKind.Hammer);
							hammerBusy = false;
						}
					};
					ActorEffects.pulseThen(backgroundImage2, r);
				} else {
					button3.setExpanded(true);
					controller2.spawnNext();
					hammerBusy = false;
				}
			}
		});
		addActor(button3);
		board.setHammerButton(button3);
		
		// The bonus row is optional; when it exists, the hammer button listens to it.
		final ShapeLayout overlay = this.board.getBonusRow();
		if (overlay != null) {
			overlay.setListener(button3);
		}
		
		final float x8 = x2 + button2.getWidth() * 1.3f;
		final float y9 = y4;
		
		// The pig badge moves into the bonus row, so the tip image is recomputed from the badge's
		// new position to stay centred on it.
		moveView1.setPosition(x8, y9);
		x = moveView1.getX();
		y = moveView1.getY() + 0.28f * moveView1.getHeight();
		tipImage2.setPosition(x + (moveView1.getWidth() - tipImage2.getWidth()) * 0.5f,
				y);
		
		s = assets.getAtlasSprite("PauseButton");
		ImageUtils.fitHeight(s, a);
		pauseButton = ImageUtils.toImage(s, Touchable.enabled);
		final float x7 = right1 - pauseButton.getWidth();
		// Pause and home icons are vertically centred on the sz-high bonus row, at the right and
		// left ends of the tile area.
		final float y8 = y9 + 0.5f * (sz - a);
		
		pauseButton.setPosition(x7, y8);
		addActor(pauseButton);
		
		final Sprite home = assets.getAtlasSprite("HomeButton");
		ImageUtils.fitHeight(home, a);
		final Image homeButton = ImageUtils.toImage(home, Touchable.enabled);
		final Image homeButton2 = homeButton;
		final float x6 = left1;
		final float y7 = y9 + 0.5f * (sz - a);
		
		homeButton.setPosition(x6, y7);
		homeButton.setOrigin(Align.center);
		homeButton.addListener(new PressFeedbackListener(homeButton2) {
			@Override
			public void onTapped() {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						controller2.quitGame();
					}
				};
				ActorEffects.pulseScaled(homeButton2, 1.2f, r);
			}
		});
		
		addActor(homeButton);
		
		// The restart flag is cleared here, before the board is added and before the tutorial
		// branch below reads it.
		ClassicGameScreen.forceReset = false;
		controller.setRestarting(false);
		if (!controller.isRestarting()) {
			addActor(board);
		}
		// Divider thickness is at least 1 unit, so it stays visible on small layouts.
		float thickness = 0.025f * sz;
		thickness = Math.max(1, thickness);
		s = assets.getAtlasSprite("White");
		s.setSize(size, thickness);
		final Actor line = ImageUtils.toImage(s);
		line.setColor(Palette.lightSmoke);
		// The two dividers mark the board's top (at 98.5% of its height) and its bottom edge.
		line.setPosition(padding + x5, v1 + 0.985f * h1);
		addActor(line);
		final Actor line1 = ImageUtils.toImage(s);
		line1.setColor(Palette.lightSmoke);
		line1.setPosition(padding + x5, v1);
		addActor(line1);
		
		// Wired here instead of at creation; the tap opens the board's pause menu after the pulse.
		if (pauseButton != null) {
			pauseButton.setOrigin(Align.center);
			pauseButton.addListener(new PressFeedbackListener(pauseButton) {
				@Override
				public void onTapped() {
					Runnable r = new Runnable() {
						@Override
						public void run() {
							board.showPauseMenu();
						}
					};
					ActorEffects.pulseScaled(pauseButton, 1.2f, r);
				}
			});
		}
		
		final EffectFactory effectFactory = EffectFactory.getInstance();
		effectFactory.setStrength(tileSize);
		effectFactory.setTarget(this);
		// Effect anchors: A is offset from the hammer button's corner by its height, and B is the
		// board centre raised to 59% of its height.
		final float xc1 = x2 + 0.7f * h4;
		final float yc1 = y4 + 0.5f * h4;
		effectFactory.setPositionA(xc1, yc1);
		final float xc2 = padding + x5 + 0.5f * board.getWidth();
		final float yc2 = v1 + 0.59f * board.getHeight();
		effectFactory.setPositionB(xc2, yc2);
		
		// The controller gets this stage and the board only after every widget is attached.
		controller.setBoard(this);
		controller.setSceneView(board);
		controller.setStageKind(this);
		controller.showHint();
		controller.setSoundEnabled(true);
		board.setListener(null);
		controller.setStartTime(grid.getTimestamp());

		if (ClassicGameScreen.fastMode) {
			controller.setCanTouch(false);
		}
		
		SoundManager.getInstance().loadSounds();
		boolean pauseSpawn = false;
		
		// Without a restart the board is primed for a new level and the first tutorial runs unless
		// the stored flag equals "yes". Otherwise a skip button and the board are added and the
		// menu is hidden.
		if (!controller.isRestarting()) {
			final int itemCount = controller.isWon() ? 5 : 3;
			board.showLevelUp(0, 0, grid.getShuffleCount(), itemCount);
			board.updateRotateCount(grid.getSwapCount(), 0);
			board.onResume();
			controller.onFinish();
			
			// The stored value defaults to "no", so an unset flag shows the tutorial.
			if (!"yes".equals(GameStorage.getInstance().getCommonString("startTutorial2248", "no"))) {
				board.showTutorialOne();
			} else {
				pauseSpawn = true;
			}
		} else {
			final Sprite skipButtonSprite = assets.getAtlasSprite("Skip");
			ImageUtils.fitHeight(skipButtonSprite, tileSize * 0.13f * 0.98f);
			skipButton = ImageUtils.toImage(skipButtonSprite, Touchable.enabled);
			skipButton.setPosition(v + this.board.getWidth() - skipButton.getWidth(),
				v1 + this.board.getHeight() * 1.05f);
			skipButton.addListener(new PressFeedbackListener(skipButton) {
				@Override
				public void onTapped() {
					if (skipPressed) {
						return;
					}
					skipPressed = true;
					controller2.setTouchEnabled(true); 
					Analytics.getInstance().logEvent("Skip tutorial");
				}
			});
			addActor(skipButton);
			addActor(board);
			controller.hideMenu();
			Analytics.getInstance().logEvent("Show tutorial");
			pauseSpawn = true;
		}

		// pauseSpawn is true whenever the first tutorial is not being shown here.
		if (!controller.isBusy()) {
			controller.showStageDialog(pauseSpawn);
		}
		BonusManager.getInstance().refresh();
	}
	
	/**
	 * Loads the saved state for the mode, then chooses a field size from BonusManager: Field5x8
	 * when available, Field9x9 when ready, otherwise Field10x10. A new game always resizes, while
	 * a continued game resizes only when the loaded size differs.
	 */
	public static void applyGameMode(LevelMode mode) {
		final GameStorage storage = GameStorage.getInstance();
		boolean continueGame = storage.loadGameState(mode);
		final GameBoard board = GameBoard.getInstance();
		GameStorage.init();
		board.setStyle(mode);
		
		if (!continueGame) {
			if (BonusManager.getInstance().isAvailable()) {
				board.resize(FieldSize.Field5x8);
			} else if (BonusManager.getInstance().isReady()) {
				board.resize(FieldSize.Field9x9);
			} else {
				board.resize(FieldSize.Field10x10);
			}
		}  else {
			if (BonusManager.getInstance().isAvailable()) {
				if (!FieldSize.Field5x8.equals(board.getFieldSize())) {
					board.resize(FieldSize.Field5x8);
				}
			} else if (BonusManager.getInstance().isReady()) {
				if (!FieldSize.Field9x9.equals(board.getFieldSize())) {
					board.resize(FieldSize.Field9x9);
				}
			} else {
				if (!FieldSize.Field10x10.equals(board.getFieldSize())) {
					board.resize(FieldSize.Field10x10);
				}
			}
		}
		
		// The secondary model is loaded after sizing.
		storage.loadSecondaryModel();
	}
	
	/**
	 * Collapses the given button only if it is expanded, so calling it on a collapsed button has
	 * no effect.
	 */
	private void clearSelection(final BonusButton button2) {
		if (button2.isExpanded()) {
			button2.setExpanded(false);
		}
	}
	
	public Button getButton() {
		return null;
	}
	
	public PuzzleBoard getBoard() {
		return board;
	}
	
	public Image getPauseButton() {
		return pauseButton;
	}

	public Image getSkipButton() {
		return skipButton;
	}
	
	@Override
	public float getRightEdge() {
		return right;
	}

	@Override
	public float getLeftEdge() {
		return left;
	}

	@Override
	public float getTopEdge() {
		return top;
	}

	/**
	 * Board resources are released before the Stage itself is disposed.
	 */
	@Override
	public void dispose() {
		if (board != null) {
			board.disposeResources();
		}
		super.dispose();
	}

	@Override
	public float getStageWidth() {
		return width;
	}

	@Override
	public float getStageHeight() {
		return height;
	}

	@Override
	public float getBottomEdge() {
		return bottom;
	}
}
