/*
 * Drives the block the player steers: each frame the renderer's draw passes the pending action to
 * handleAction, draws this animation, then calls handleRelease. Both methods find the block's grid
 * cell by sampling points just above and just below its bottom edge. They move the block only
 * sideways, through placeInColumn, into empty cells. A block is committed by making it the game's
 * current block, clearing the renderer's busy flag and touch handler, rebuilding the cell views
 * and queuing a FallAction on the activity.
 */
package dalmelix.karavan.sudoku.dropnumber;

import android.graphics.Point;

import game.drop.CellView;
import game.drop.GameAction;
import game.drop.SlideAnimation;

import sudoku.dropnumber.actions.FallAction;

public class DropNumberTouchHandler extends SlideAnimation {

    private final DropNumberActivity activity;
    private final DropNumberBoardRenderer board;
    private final DropNumberGame game;
    private final Point point = new Point();

    /**
     * The renderer and game are read from the activity once and kept in final fields, so the
     * activity must already hold both, and later replacements are not seen here.
     */
    public DropNumberTouchHandler(final DropNumberActivity activity,
                                  final CellView cell,
                                  final int column,
                                  final int row) {
        super(cell, column, row);
        this.activity = activity;
        this.board = activity.getController();
        this.game = activity.getGameState();
    }

    public void handleAction(final GameAction action) {
        if (action == null) {
            return;
        }
        // Samples 10% of the block height above its bottom edge, so a block straddling two rows
        // counts as being in the upper one.
        board.toGridAbove(this, this.point);
        final int col = this.point.x;
        final int row = this.point.y;
        if (!game.inBounds(col, row)) {
            return;
        }
        final int columns = game.getColumns();
        switch (action) {
            case SwipeLeft: {
                final int target = col - 1;
                // Moves go one column and only into an empty cell of the same row; placeInColumn
                // changes left and right only, leaving the fall position untouched.
                if (target >= 0 && game.cellValue(target, row) == 0) {
                    board.placeInColumn(getRect(), target);
                }
                break;
            }
            case SwipeRight: {
                final int target = col + 1;
                if (target < columns && game.cellValue(target, row) == 0) {
                    board.placeInColumn(getRect(), target);
                }
                break;
            }
            case DropBlock:
                // The value and lock state come from the renderer's current handler rather than
                // from this object, and the block is placed at the cell sampled above.
                final SlideAnimation handler = board.getTouchHandler();
                if (handler != null) {
                    final int value = handler.getValue();
                    final DropNumberGame.DropNumberCell queued = new DropNumberGame.DropNumberCell(col, row, value);
                    queued.setLocked(handler.hasIcon());
                    game.setCurrentBlock(queued);
                    board.setBusy(false);
                    // With no handler set, the renderer's next draw stops calling this object and
                    // goes to its effects branch instead.
                    board.setTouchHandler(null);
                    board.rebuildCells(game);
                    activity.refreshUi();
                    final FallAction fallAction = new FallAction(true);
                    fallAction.fallDown(activity);
                    activity.setPendingAction(fallAction);
                }
                break;
            case TouchDownColumn1:
            case TouchDownColumn2:
            case TouchDownColumn3:
            case TouchDownColumn4:
            case TouchDownColumn5: {
                int targetColumn;
                switch (action) {
                    case TouchDownColumn1:
                        targetColumn = 1;
                        break;
                    case TouchDownColumn2:
                        targetColumn = 2;
                        break;
                    case TouchDownColumn3:
                        targetColumn = 3;
                        break;
                    case TouchDownColumn4:
                        targetColumn = 4;
                        break;
                    case TouchDownColumn5:
                        targetColumn = 5;
                        break;
                    default:
                        targetColumn = 0;
                        break;
                }
                // Turns the one-based TouchDownColumnN into a zero-based index, e.g.
                // TouchDownColumn3 gives 2; isPathClear then needs every cell after the current
                // column up to the target in this row to be empty.
                targetColumn--;
                if (targetColumn >= 0 && game.isPathClear(col, targetColumn, row)) {
                    board.placeInColumn(getRect(), targetColumn);
                }
                break;
            }
            default:
                break;
        }
    }

    public void handleRelease() {
        board.toGridAbove(this, this.point);
        final int oldX = this.point.x;
        final int oldY = this.point.y;
        board.toGridBelow(this, this.point);
        final int newX = this.point.x;
        final int newY = this.point.y;
        // Landing is checked only when the two samples fall in different rows of one column.
        // Example: blockSize 100, gap 10, originY 0, seven rows, block spanning 665 to 765: above
        // is 755/110 = 6, below is 775/110 = 7, which reaches rows, so the block lands in row 6.
        if (oldY != newY && oldX == newX) {
            boolean validTarget = false;
            final int target;
            final int rows = this.game.getRows();
            if (newY >= rows) {
                if (this.game.inBounds(newX, rows - 1)) {
                    validTarget = true;
                    target = rows - 1;
                } else {
                    target = 0;
                }
            } else if (this.game.inBounds(newX, oldY) && this.game.inBounds(newX, newY) && this.game.cellValue(newX, newY) != 0) {
                // The block stops in its current row on top of an occupied cell
                validTarget = true;
                target = oldY;
            } else {
                // No landing here, so the block keeps falling; the 0 only gives the final variable
                // a value.
                target = 0;
            }
            if (validTarget) {
                final SlideAnimation handler = this.board.getTouchHandler();
                if (handler != null) {
                    final int value = handler.getValue();
                    final DropNumberGame.DropNumberCell block = new DropNumberGame.DropNumberCell(newX, target, value);
                    block.setLocked(handler.hasIcon());
                    this.game.setCurrentBlock(block);
                    this.board.setBusy(false);
                    this.board.setTouchHandler(null);
                    this.board.rebuildCells(this.game);
                    this.activity.refreshUi();
                    final FallAction fallAction = new FallAction();
                    fallAction.fallDown(this.activity);
                    this.activity.setPendingAction(fallAction);
                }
            }
        }
    }
}
