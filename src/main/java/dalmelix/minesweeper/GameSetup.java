/*
 * Prepares the shared Game instance for a variant and preset and connects it to the activity and
 * board view. A new game resets it, sets the difficulty from preferences, sizes the board and
 * places mines. A resumed game only has its finished flag and highlights cleared. Any non-square
 * board is then rotated to suit the screen orientation. Next the variant's PlayMode is created and
 * set as the activity's listener, and the board view's model and input listeners are attached. The
 * finished flag is set to true at the end.
 */
package dalmelix.minesweeper;

import android.content.SharedPreferences;

import analytics.AdTiming;
import app.data.ScreenMetrics;

public class GameSetup {
  private final PlayActivity activity;
  private final Game.Preset difficulty;
  private final Game.GameVariant gameType;
  private final Game.GameStyle style;
  private final BoardView boardView;

  public GameSetup(PlayActivity activity, BoardView boardView, Game.Preset difficulty, Game.GameVariant gameType, Game.GameStyle style) {
    this.activity = activity;
    this.difficulty = difficulty;
    this.style = style;
    this.boardView = boardView;
    this.gameType = gameType;
  }

  private void setBoardSize(Game game, Game.Preset difficulty) {
    switch (difficulty) {
      case easy_9_9:
        game.allocateBoard(9, 9);
        game.setCustomSize(9, 9);
        break;
      case medium_16_16:
        game.allocateBoard(16, 16);
        game.setCustomSize(16, 16);
        break;
      case expert_16_30:
        game.allocateBoard(16, 30);
        game.setCustomSize(16, 30);
        break;
      // Any other preset sizes the board from the screen. The saved "usedCellSize" is used when
      // present, with the default scale from AdTiming as the fallback. The static ScreenMetrics
      // scale is set before updateScreenSize runs.
      default: {
        SharedPreferences sp = activity.getSharedPrefs();
        ScreenMetrics.baseScale = (float) AdTiming.getDefaultScale();
        float cellSize = ScreenMetrics.scale = sp.getFloat("usedCellSize", ScreenMetrics.baseScale);
        ScreenMetrics.updateScreenSize(activity);
        game.allocateBoard(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        game.setScale(cellSize);
        break;
      }
    }
  }

  private void startPlayMode(Game game, Game.GameVariant gameType, Game.GameStyle style) {
    PlayMode playMode;
    switch (gameType) {
      case MINESWEEPER:
        playMode = new GameController(activity, game, boardView);
        playMode.setStyle(style);
        activity.setGameListener(playMode);
        break;
      case DETONATION:
        playMode = new DetonationPlay(activity, game, boardView);
        playMode.setStyle(style);
        activity.setGameListener(playMode);
        break;
      // A variant other than these two leaves the activity's game listener unchanged.
      default:
    }
  }

  public void start(boolean isNewGame) {
    Game game = Game.getInstance();
    if (isNewGame) {
      game.reset();
      int diff = Game.parseIntOrDefault(
          activity.getSharedPrefs().getString("difficultStr", "1"), 1);
      if (gameType == Game.GameVariant.DETONATION) {
        // Detonation inverts the difficulty.
        diff = 4 - diff;
      }
      // For example, a stored difficulty of 1 becomes 3 here, and 3 becomes 1. A stored value that
      // does not parse counts as 1.
      game.setDifficulty(diff);
      setBoardSize(game, difficulty);
      game.placeMines();
    } else {
      game.setFinished(false);
      game.clearHighlights();
    }
    // Orientation index 0 keeps width no greater than height, and any other index keeps width no
    // smaller than height. Square boards are never rotated.
    if (game.getWidth() != game.getHeight()) {
      int orientation = PlayActivity.getOrientationIndex(activity);
      if (orientation == 0) {
        if (game.getWidth() > game.getHeight()) {
          game.rotate(-1);
        }
      } else {
        if (game.getWidth() < game.getHeight()) {
          game.rotate(1);
        }
      }
    }
    activity.setGame(game);
    startPlayMode(game, gameType, style);
    boardView.setMinesweeperController(activity);
    boardView.setMinesweeperModel(game);
    boardView.setOnTouchListener(boardView.getTouchListener());
    boardView.setOnClickListener(boardView.getClickListener());
    boardView.setOnLongClickListener(boardView.getLongClickListener());
    game.setFinished(true);
  }
}
