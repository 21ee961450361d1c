/*
 * Holds the state a single-cell overlay needs to draw on the sudoku board: the target cell, the
 * cell size, the grid offsets, two paints and the owning view. Callers set these through the
 * setters before draw runs, and subclasses supply draw. isFinished lets a caller check whether the
 * subclass has ended its animation. isEnabled exposes a separate on/off flag.
 */
package app.sudoku.gui;

import android.graphics.Canvas;
import android.graphics.Paint;

import game.BoardCell;

public abstract class OverlayEffect {

  private boolean enabled;
  /**
   * finished starts false, and PulseEffect sets it itself once its animation settles. enabled is
   * separate and changes only through setEnabled.
   */
  private boolean finished = false;

  /**
   * board supplies the row and column of the highlighted cell, read through getRow and getColumn.
   */
  protected BoardCell board;
  protected float cellHeight;
  protected float cellWidth;
  protected Paint innerPaint;
  protected Paint outerPaint;
  protected int inset;
  protected int padding;
  /**
   * offsetX and offsetY are the pixel position of the grid's top-left corner. PulseEffect adds
   * column times cellWidth and row times cellHeight to them.
   */
  protected int offsetX;
  protected int offsetY;

  protected SudokuBoardView boardView;

  protected abstract void draw(Canvas canvas);

  public boolean isFinished() {
    return finished;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setBoardView(SudokuBoardView boardView) {
    this.boardView = boardView;
  }

  public void setBoard(BoardCell board) {
    this.board = board;
  }

  public void setCellHeight(float cellHeight) {
    this.cellHeight = cellHeight;
  }

  public void setCellWidth(float cellWidth) {
    this.cellWidth = cellWidth;
  }

  public void setFinished(boolean finished) {
    this.finished = finished;
  }

  public void setInset(int inset) {
    this.inset = inset;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setOffsetX(int offsetX) {
    this.offsetX = offsetX;
  }

  public void setOffsetY(int offsetY) {
    this.offsetY = offsetY;
  }

  public void setOuterPaint(Paint outerPaint) {
    this.outerPaint = outerPaint;
  }

  public void setInnerPaint(Paint innerPaint) {
    this.innerPaint = innerPaint;
  }

  public void setPadding(int padding) {
    this.padding = padding;
  }
}
