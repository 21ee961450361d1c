/*
 * Draws one board cell by choosing an icon from a set loaded once from resources and drawing it to
 * fill this drawable's bounds. The cell to show comes from setCell, and draw does nothing until
 * one is set. The icon depends on the cell's pressed, flag, highlight, opened, mine and revealed
 * states and on its adjacent mine count. Number icons are found through the CellKind ordinals, so
 * the declared order of CellKind is what links a count to its icon.
 */
package dalmelix.minesweeper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import dalmelix.karavan.sudoku.R;

public class CellDrawable extends Drawable {

  /**
   * Null until setCell is called, and draw returns at once while it is null.
   */
  private Game.Cell cell;
  private Drawable buttonIcon;
  private Drawable flagIcon;
  private Drawable wrongFlagIcon;
  private Drawable questionIcon;
  private Drawable emptyIcon;
  private Drawable mineIcon;
  private Drawable explodedMineIcon;
  private Drawable hintMineIcon;
  /**
   * Nine icons, where index i holds the icon for an adjacent count of i + 1.
   */
  private Drawable[] numberIcons;

  public CellDrawable(Context context) {
    final Resources res = context.getResources();
    this.buttonIcon = ResourcesCompat.getDrawable(res, R.drawable.button, null);
    this.flagIcon = ResourcesCompat.getDrawable(res, R.drawable.flag, null);
    this.wrongFlagIcon = ResourcesCompat.getDrawable(res, R.drawable.wrong_flag, null);
    this.questionIcon = ResourcesCompat.getDrawable(res, R.drawable.question, null);
    this.emptyIcon = ResourcesCompat.getDrawable(res, R.drawable.empty, null);
    this.mineIcon = ResourcesCompat.getDrawable(res, R.drawable.mine, null);
    this.explodedMineIcon = ResourcesCompat.getDrawable(res, R.drawable.exploded_mine, null);
    this.hintMineIcon = ResourcesCompat.getDrawable(res, R.drawable.hintmine, null);
    // The array is filled in count order: number1 goes at index 0 and number9 at index 8.
    this.numberIcons = new Drawable[9];
    this.numberIcons[0] = ResourcesCompat.getDrawable(res, R.drawable.number1, null);
    this.numberIcons[1] = ResourcesCompat.getDrawable(res, R.drawable.number2, null);
    this.numberIcons[2] = ResourcesCompat.getDrawable(res, R.drawable.number3, null);
    this.numberIcons[3] = ResourcesCompat.getDrawable(res, R.drawable.number4, null);
    this.numberIcons[4] = ResourcesCompat.getDrawable(res, R.drawable.number5, null);
    this.numberIcons[5] = ResourcesCompat.getDrawable(res, R.drawable.number6, null);
    this.numberIcons[6] = ResourcesCompat.getDrawable(res, R.drawable.number7, null);
    this.numberIcons[7] = ResourcesCompat.getDrawable(res, R.drawable.number8, null);
    this.numberIcons[8] = ResourcesCompat.getDrawable(res, R.drawable.number9, null);
  }

  public enum CellKind {
    /**
     * The declared order matters: Empty is ordinal 0 and N1 to N9 are ordinals 1 to 9, so a cell's
     * adjacent count can be used directly as an index into CellKind.values().
     */
    Empty, N1, N2, N3, N4, N5, N6, N7, N8, N9, GMine, RMine, HintMine, Button, Flag, WRFlag, EmptyHighlight, DemoMine
  }

  /**
   * Cached once because values() returns a new array on each call. Index n holds the kind with
   * ordinal n, so cellKinds[3] is N3.
   */
  private final CellKind[] cellKinds = CellKind.values();

  /**
   * Returns the icon for a kind. Kinds not named in the switch fall through to the ordinal check,
   * which maps N1 to N9 onto numberIcons. For example, N3 has ordinal 3, and 3 - 1 = 2 gives
   * numberIcons[2], the number3 icon. Any other kind falls back to the empty icon.
   */
  private Drawable iconFor(CellKind cellKind) {
    switch (cellKind) {
      case Button: return buttonIcon;
      case Flag: return flagIcon;
      case WRFlag: return wrongFlagIcon;
      case RMine: return explodedMineIcon;
      case HintMine: return hintMineIcon;
      case GMine:
      case DemoMine:
        return mineIcon;
      case Empty:
      case EmptyHighlight:
        return emptyIcon;
      default:
        break;
    }
    if (cellKind.ordinal() >= CellKind.N1.ordinal() && cellKind.ordinal() <= CellKind.N9.ordinal())
      return numberIcons[cellKind.ordinal() - CellKind.N1.ordinal()];
    return emptyIcon;
  }


  public void setCell(Game.Cell cell) {
    this.cell = cell;
  }

  /**
   * The first matching state wins, in this order: pressed, misflagged, flagged, highlighted,
   * opened. A cell in none of these states shows the button.
   */
  @Override
  public void draw(Canvas canvas) {
    if (cell == null)
      return;
    Drawable resultImage;

    if (cell.isPressed()) {
      resultImage = emptyIcon;
    } else if (cell.isMisflagged()) {
      resultImage = wrongFlagIcon;
    } else if (cell.isFlagged()) {
      // A cell that is both flagged and exploded shows the question icon instead of the flag.
      // DetonationPlay's long press always sets these two flags together.
      if (cell.isExploded()) {
        resultImage = questionIcon;
      } else {
        resultImage = flagIcon;
      }
    } else if (cell.isHighlighted()) {
      resultImage = hintMineIcon;
    } else if (cell.isOpened()) {
      // An opened mine shows the plain mine icon unless it has also been revealed, in which case
      // it shows the exploded icon.
      if (cell.isMine()) {
        if (!cell.isRevealed()) {
          resultImage = mineIcon;
        } else {
          resultImage = explodedMineIcon;
        }
      } else if (cell.getAdjacentCount() == 0) {
        resultImage = emptyIcon;
      } else {
        // The count is 1 or more here because 0 was handled just above, so it lands on N1 to N9.
        // For example, a count of 2 selects cellKinds[2], which is N2, and draws the number2 icon.
        resultImage = iconFor(cellKinds[cell.getAdjacentCount()]);
      }
    } else {
      resultImage = buttonIcon;
    }

    // ResourcesCompat.getDrawable may return null, and a null icon is skipped rather than drawn.
    if (resultImage != null) {
      // The bounds are copied onto the shared icon just before each draw, so one icon instance can
      // be drawn at whatever bounds this drawable has at that moment.
      resultImage.setBounds(getBounds());
      resultImage.draw(canvas);
    }
  }

  @Override
  public void setAlpha(int aInt) {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

  @Override
  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }
}
