/*
 * Keeps two cloned copies of a block's cells at two cell sizes, a main copy and a secondary copy.
 * It computes each copy's bounding rectangle and positions the cells by writing pixel values into
 * them. setPieces must run before the position setters, which place the current copies. canPlace
 * and isComplete combine the stored flags with the game's restart pattern.
 */
package app.ui2;

import app.core.SpriteCache;
import app.model.GameBoard;
import layout.LayoutPattern;
import app.stage.BaseStage;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置ブロックの描画をサービスする
 *
 */
public class ShapeLayout {

    /** コールバック */
    private BlockDialogView callback;
    private BonusButtonView listener;
    /** 選択状態 */
    private boolean active;
    /** ゲーム状態 */
    private BaseStage gameState;

    private boolean placeable;
    private boolean completable;
    private boolean locked;

    /** 配置事前の座標 */
    private final List pieces = new ArrayList();
    /**
     * Second set of clones of the same cells, positioned independently at secondaryCellSize.
     */
    private final List secondaryPieces = new ArrayList();
    /** 配置ピースの座標 */
    private final List spareList = new ArrayList();
    /** ブロック描画の領域 */
    private final Rectangle mainBounds = new Rectangle();
    private final Rectangle secondaryBounds = new Rectangle();
    private boolean snapping;

    private final SpriteCache gameSource;
    private final float mainCellSize;
    private final float secondaryCellSize;
    private final float halfCellSize;
    private final GameBoard gameRegistry;
    private final GridPoint2 gridPoint;
    private final Vector2 tmpVector;

    public ShapeLayout(float mainCellSize, float secondaryCellSize) {
        this.snapping = true;
        this.gameSource = SpriteCache.getInstance();
        this.mainCellSize = mainCellSize;
        this.secondaryCellSize = secondaryCellSize;
        this.halfCellSize = mainCellSize / 2;
        this.gameRegistry = GameBoard.getInstance();
        this.gridPoint = new GridPoint2();
        this.tmpVector = new Vector2();
    }

    /**
     * The bounds grow from the largest column and row plus one, times the cell size. For example,
     * columns 0 to 2 and rows 0 to 1 at size 10 give 30 by 20; an empty list gives one cell by one
     * cell. Only width and height are written.
     */
    private void computeBounds(List pieces, Rectangle bounds, float cellSize) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < pieces.size(); ++i) {
            GameBoard.Cell p = (GameBoard.Cell) pieces.get(i);
            int x = p.getCol();
            int y = p.getRow();
            if (w < x)
                w = x;
            if (h < y)
                h = y;
        }
        ++w;
        bounds.width = w * cellSize;
        ++h;
        bounds.height = h * cellSize;
    }

    /**
     * An index outside the mask counts as not filled, and a cell counts as filled only when its
     * value is exactly 1.
     */
    private boolean isCellFilled(int[][] mustColors, int col, int row) {
        if (row < 0 || row >= mustColors.length)
            return false;
        else if (col < 0 || col >= mustColors[0].length)
            return false;

        /* ゲームは下から上へ、ブロックは上から下へなのでブロックを逆転している */
        return mustColors[mustColors.length - row - 1][col] == 1;
    }

    private void scaleAndOffset(List pieces, float offsetX, float offsetY, float cellSize) {
        if (pieces == null)
            return;

        for (int i = 0; i < pieces.size(); ++i) {
            GameBoard.Cell piece = (GameBoard.Cell) pieces.get(i);

            piece.setAlpha(cellSize); // 幅（サイズ）を設定する
            // For example, column 2 at cell size 40 with offsetX 100 gives 180.
            piece.setScaleX(cellSize * piece.getCol() + offsetX); // 左右
            piece.setScaleY(cellSize * piece.getRow() + offsetY); // 上下
        }
    }

    /**
     * These getters hand out the live internal lists, so changes made by a caller reach this
     * layout.
     */
    public List getSpareList() {
        return spareList;
    }

    public List getPieces() {
        return pieces;
    }

    /**
     * Returns a fresh list of clones of the main cells; adding to or removing from it leaves this
     * layout's list unchanged.
     */
    public List copyPieces() {
        List list = new ArrayList();

        for (int i = 0; i < pieces.size(); ++i) {
            GameBoard.Cell piece = (GameBoard.Cell) pieces.get(i);
            list.add(piece.clone());
        }
        return list;
    }

    /**
     * ブロックの縦幅を取得
     */
    public float getSecondaryHeight() {
        return secondaryBounds.height;
    }

    public float getSecondaryWidth() {
        return secondaryBounds.width;
    }

    /**
     * ブロックの横幅を取得
     */
    public float getMainWidth() {
        return mainBounds.width;
    }

    /**
     * Returns the placeable flag, narrowed during a restart. When the game is restarting and has
     * pattern info, each main cell's slot column and row must be filled in a non-null mask, and
     * the pattern must not be finished; otherwise the result is false.
     */
    public boolean canPlace() {
        if (placeable == false)
            ;
        else if (gameState == null)
            ;
        else if (gameState.isRestarting()) {
            LayoutPattern info = gameState.getInfo();
            if (info == null)
                ;
            else {
                int mustColors[][] = info.getMask();
                if (mustColors != null) {
                    for (int i = 0; i < pieces.size(); ++i) {
                        GameBoard.Cell piece = (GameBoard.Cell) pieces.get(i);
                        if (isCellFilled(mustColors,
                                piece.getSlotCol(),
                                piece.getSlotRow()) == false)
                            return false;
                    }
                }

                if (info.isFinished() == false)
                    ;
                else
                    return false;
            }
        }

        return placeable;
    }

    /**
     * The result follows the flag set by setPlacements; the finished-pattern check is reached only
     * while that flag is true.
     */
    public boolean isComplete() {
        if (completable == false)
            ;
        else if (gameState == null)
            ;
        else if (gameState.isRestarting()) {
            LayoutPattern info = gameState.getInfo();
            if (info == null)
                ;
            else {
                if (info.isFinished() == false)
                    ;
                else
                    return true;
            }
        }

        return completable;
    }

    public boolean isActive() {
        return active;
    }

    /** ゲーム状態を設定 */
    public void setGame(BaseStage gameState) {
        this.gameState = gameState;
    }

    public void setListener(BonusButtonView listener) {
        this.listener = listener;
    }

    public void setPlaceable(boolean placeable) {
        this.placeable = placeable;
    }

    /** Whether the row completes a pattern where it lies. */
    public void setPlacements(boolean completable) {
        this.completable = completable;
    }

    public void setSnapping(boolean snapping) {
        this.snapping = snapping;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setCallback(BlockDialogView callback) {
        this.callback = callback;
    }

    /**
     * ブロックのパターンデータを受け取る
     */
    public void setPieces(List pieces) {
        // Both lists are rebuilt from two separate clones of each input cell. Positions written
        // earlier do not carry over, so the position setters must be called again afterwards.
        this.pieces.clear();
        this.secondaryPieces.clear();

        for (int i = 0; i < pieces.size(); ++i) {
            GameBoard.Cell piece = (GameBoard.Cell) pieces.get(i);
            this.pieces.add(piece.clone());
            this.secondaryPieces.add(piece.clone());
        }
        // The bounds width and height are recomputed here, while x and y keep their old values
        // until the next position call.
        computeBounds(this.pieces, mainBounds, mainCellSize);
        computeBounds(this.secondaryPieces, secondaryBounds, secondaryCellSize);
    }

    /**
     * Records the offset as the rectangle's corner and writes pixel positions into every main
     * cell.
     */
    public void setMainPosition(float offsetX, float offsetY) {
        mainBounds.setX(offsetX);
        mainBounds.setY(offsetY);
        scaleAndOffset(pieces, offsetX, offsetY, mainCellSize);
    }

    public void setSecondaryPosition(float offsetX, float offsetY) {
        secondaryBounds.setX(offsetX);
        secondaryBounds.setY(offsetY);
        scaleAndOffset(secondaryPieces, offsetX, offsetY, secondaryCellSize);
    }

    /** アクティングの変更 */
    public void setActive(boolean active) {
        this.active = active;

        // The change is forwarded to the button view only when one has been set.
        if (listener != null)
            listener.setActive(active);
    }

}
