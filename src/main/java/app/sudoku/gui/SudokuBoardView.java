/*
 * Keeps the play state it needs (the game, the selected and touched cells, and the highlight
 * switches) and draws everything in onDraw, using the sizes that onSizeChanged computes. Effects
 * are objects configured with the board geometry and paints. onDraw draws them clipped to the
 * board, drops finished ones and re-posts itself every frame while any is running. refresh
 * compares a bitmask of complete rows, columns and boxes with the previous one to find the units
 * that a move completed. refresh and the cell selectors need setGame to have run first.
 */
package app.sudoku.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dalmelix.karavan.sudoku.R;
import game.BoardCell;
import game.PuzzleCodec;
import game.SudokuGame;

/**
 * The 9x9 board of a game: givens, entered values, notes, the selection and the highlights that
 * its setters ask for. A tap selects a cell and reports it. It runs the start wave, a pulse on the
 * selected cell, a bar or block effect when a row, column or box is completed and, on a win, the
 * diagonal sweep, after which it starts the win screen once.
 */
public class SudokuBoardView extends View {

    /**
     * Told of selections made by a tap or by moveSelectionRight; focusCell and selectCell select
     * without telling it.
     */
    public interface CellSelectionListener {
        void onCellSelected(BoardCell cell);

        void onCellDeselected(BoardCell cell);
    }

    /** A host that takes taps on the board; they reach it as selections. */
    public interface CellTapListener {
    }

    /** Delay between frames of the cell effects. */
    private static final long FRAME_MS = 15;

    private SudokuGame game;
    private BoardCell selected;
    private BoardCell touched;
    private CellSelectionListener selectionListener;
    private CellTapListener tapListener;
    /**
     * True only while select is inside the listener calls, so a selection made from within them is
     * not reported again.
     */
    private boolean notifying;
    private boolean readOnly;
    private boolean tutorialMode;
    private boolean highlightWrongVals = true;
    private boolean highlightTouchedCell = true;
    private boolean highlightSectors;
    private int shiftNumber;

    private WaveEffect startEffect;
    /**
     * Recreated on each selection so the pulse restarts; hideSelection clears it.
     */
    private PulseEffect pulse;
    private final List<OverlayEffect> effects = new ArrayList<>();
    /** Bits 0-8 complete rows, 9-17 columns, 18-26 boxes, as last seen. */
    private int completeUnits;
    /**
     * Set by showWinScreen; winStarted keeps onAnimationFinished from starting it twice.
     */
    private Intent winIntent;
    private Activity winHost;
    private boolean winStarted;

    /**
     * Side of one cell in pixels; with left and top, the padding offset of the grid. All three are
     * zero until onSizeChanged runs.
     */
    private float cellSize;
    private int left;
    private int top;

    private final Paint backgroundPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint sectorLinePaint = new Paint();
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint givenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wrongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint notePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint();
    private final Paint highlightPaint = new Paint();
    private final Paint innerEffectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerEffectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SudokuBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each color falls back to the default given here when the layout sets no attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SudokuBoardView);
        backgroundPaint.setColor(a.getColor(R.styleable.SudokuBoardView_backgroundColor, Color.WHITE));
        linePaint.setColor(a.getColor(R.styleable.SudokuBoardView_lineColor, Color.GRAY));
        sectorLinePaint.setColor(a.getColor(R.styleable.SudokuBoardView_sectorLineColor, Color.BLACK));
        valuePaint.setColor(a.getColor(R.styleable.SudokuBoardView_textColor, Color.BLUE));
        givenPaint.setColor(a.getColor(R.styleable.SudokuBoardView_textColorReadOnly, Color.BLACK));
        notePaint.setColor(a.getColor(R.styleable.SudokuBoardView_textColorNote, Color.GRAY));
        wrongPaint.setColor(a.getColor(R.styleable.SudokuBoardView_textColorWrong, Color.RED));
        selectedPaint.setColor(a.getColor(R.styleable.SudokuBoardView_backgroundColorSelected, Color.YELLOW));
        highlightPaint.setColor(a.getColor(R.styleable.SudokuBoardView_backgroundColorHighlighted, Color.LTGRAY));
        a.recycle();
        for (Paint p : new Paint[] { valuePaint, givenPaint, wrongPaint, notePaint }) {
            p.setTextAlign(Paint.Align.CENTER);
        }
        // Effect colors follow the selected-cell and value colors, made partly transparent.
        innerEffectPaint.setColor(selectedPaint.getColor());
        innerEffectPaint.setAlpha(160);
        outerEffectPaint.setColor(valuePaint.getColor());
        outerEffectPaint.setAlpha(120);
        sectorLinePaint.setStrokeWidth(3);
    }

    public void setGame(SudokuGame game) {
        this.game = game;
        // Takes the units already complete in the new game as the baseline, so the next refresh
        // animates only units completed after this point.
        completeUnits = completeUnits();
        invalidate();
    }

    public void setOnCellSelectedListener(CellSelectionListener listener) {
        selectionListener = listener;
    }

    public void setOnCellTappedListener(CellTapListener listener) {
        tapListener = listener;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isLocked() {
        return readOnly;
    }

    public void setTutorialMode(boolean tutorialMode) {
        this.tutorialMode = tutorialMode;
    }

    public void setTouchedCell(BoardCell cell) {
        touched = cell;
        invalidate();
    }

    public void setShiftNumber(int number) {
        shiftNumber = number;
    }

    public void setHighlightWrongVals(boolean highlight) {
        highlightWrongVals = highlight;
        invalidate();
    }

    public void setHighlightTouchedCell(boolean highlight) {
        highlightTouchedCell = highlight;
        invalidate();
    }

    public void setHightLightSectors(boolean highlight) {
        highlightSectors = highlight;
        invalidate();
    }

    /** A note may be added while no cell of the row, column or box holds the number. */
    public boolean isValidNote(BoardCell cell, int number) {
        PuzzleCodec cells = game.getBoard();
        int row = cell.getRow();
        int col = cell.getCol();
        // One pass checks all three units: i walks the row, the column and, through the box origin
        // plus i/3 and i%3, the box. For cell (4,7) the box origin is (3,6), and i = 5 gives
        // (4,8). The cell itself is included, so a cell already holding the number refuses the
        // note.
        for (int i = 0; i < 9; i++) {
            if (cells.getCell(row, i).getValue() == number || cells.getCell(i, col).getValue() == number
                    || cells.getCell(row / 3 * 3 + i / 3, col / 3 * 3 + i % 3).getValue() == number) {
                return false;
            }
        }
        return true;
    }

    /** Selects a cell without reporting it. */
    public void focusCell(int row, int col) {
        select(game.getBoard().getCell(row, col), false);
    }

    public void selectCell(int row, int col) {
        focusCell(row, col);
    }

    public void hideSelection() {
        selected = null;
        pulse = null;
        invalidate();
    }

    /**
     * Selects the next cell, on the next row after the last column, and reports it, except while
     * the host is still handling a report: a shift number entered there would otherwise run on
     * across the board.
     */
    public void moveSelectionRight() {
        if (selected == null) {
            return;
        }
        // Row-major index plus one, wrapped at 81: (2,8) gives 27, which is (3,0), and (8,8) wraps
        // to (0,0).
        int index = (selected.getRow() * 9 + selected.getCol() + 1) % 81;
        select(game.getBoard().getCell(index / 9, index % 9), !notifying);
    }

    /** Redraws, and starts the effect of each row, column and box that the last move completed. */
    public void refresh() {
        int units = completeUnits();
        // Keeps only bits that were not set before; a unit that was already complete, or that
        // became incomplete, starts nothing.
        int added = units & ~completeUnits;
        completeUnits = units;
        BoardCell last = game.getBoard().getLastCell();
        // Effects start only for units through the last changed cell. With no last cell nothing is
        // animated, though the baseline still updates.
        if (added != 0 && last != null) {
            if ((added & 1 << last.getRow()) != 0) {
                startOverlay(new BarGrowAnimation(), last);
            }
            if ((added & 1 << 9 + last.getCol()) != 0) {
                startOverlay(new VerticalBarGrowAnimation(), last);
            }
            // Boxes are numbered row-major: cell (4,7) is in box 1*3+2 = 5, whose top-left cell
            // (3,6) becomes the effect's anchor.
            int box = last.getRow() / 3 * 3 + last.getCol() / 3;
            if ((added & 1 << 18 + box) != 0) {
                startOverlay(new Grid3x3Animation(), game.getBoard().getCell(box / 3 * 3, box % 3 * 3));
            }
        }
        invalidate();
    }

    /** Runs the start wave; the wave clears it again when it has passed. */
    public void setStartEffect(WaveEffect effect) {
        startEffect = effect;
        if (effect != null) {
            effect.setBoardView(this);
            effect.setEvenPaint(innerEffectPaint);
            effect.setOddPaint(outerEffectPaint);
            // Uses the current cell size, which is zero before the first layout; onSizeChanged
            // lays the wave out again.
            layoutStartEffect();
        }
        invalidate();
    }

    /** Runs the diagonal sweep; when it ends, the activity starts the intent. */
    public void showWinScreen(Intent intent, Activity activity) {
        winIntent = intent;
        winHost = activity;
        // The sweep covers the whole board, so it gets no anchor cell.
        startOverlay(new DiagonalSweepAnimation(), null);
    }

    /** Called by the win sweep on each frame once it has ended: the win screen starts once. */
    public void onAnimationFinished() {
        if (winIntent != null && !winStarted) {
            winStarted = true;
            winHost.startActivity(winIntent);
        }
    }

    private void startOverlay(OverlayEffect effect, BoardCell cell) {
        // Configured before it is added, so its first frame already has the board geometry.
        configure(effect, cell);
        effects.add(effect);
        invalidate();
    }

    private void configure(OverlayEffect effect, BoardCell cell) {
        // Pushes the pixel geometry and paints on every call; onSizeChanged and each pulse frame
        // call it again so effects follow resizes.
        effect.setBoardView(this);
        effect.setBoard(cell);
        effect.setCellWidth(cellSize);
        effect.setCellHeight(cellSize);
        effect.setOffsetX(left);
        effect.setOffsetY(top);
        effect.setInnerPaint(innerEffectPaint);
        effect.setOuterPaint(outerEffectPaint);
    }

    private void layoutStartEffect() {
        startEffect.setLeft(left);
        startEffect.setTop(top);
        startEffect.setRight(left + Math.round(cellSize * 9));
        startEffect.setBottom(top + Math.round(cellSize * 9));
        startEffect.setCellHeight(cellSize);
    }

    private void select(BoardCell cell, boolean report) {
        BoardCell previous = selected;
        selected = cell;
        // A new pulse each time, even when the same cell is picked again, so the pulse replays.
        pulse = new PulseEffect();
        invalidate();
        if (!report || selectionListener == null) {
            return;
        }
        // Cleared in finally, so a listener that throws can't leave later selections unreported.
        notifying = true;
        try {
            // No deselect report when there was no selection or when the same cell is selected
            // again.
            if (previous != null && previous != cell) {
                selectionListener.onCellDeselected(previous);
            }
            selectionListener.onCellSelected(cell);
        } finally {
            notifying = false;
        }
    }

    private int completeUnits() {
        if (game == null || game.getBoard() == null || game.getSolution() == null) {
            return 0;
        }
        int units = 0;
        // Each i covers row i, column i and box i in one pass. Box i spans rows i/3*3 to i/3*3+2
        // and columns i%3*3 to i%3*3+2, so box 5 is rows 3-5 and columns 6-8.
        for (int i = 0; i < 9; i++) {
            boolean row = true;
            boolean col = true;
            boolean box = true;
            for (int j = 0; j < 9; j++) {
                row &= isSolved(i, j);
                col &= isSolved(j, i);
                box &= isSolved(i / 3 * 3 + j / 3, i % 3 * 3 + j % 3);
            }
            units |= (row ? 1 << i : 0) | (col ? 1 << 9 + i : 0) | (box ? 1 << 18 + i : 0);
        }
        return units;
    }

    private boolean isSolved(int row, int col) {
        return game.isValidPlacement(row, col, game.getBoard().getCell(row, col).getValue());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An unconstrained side takes the other side's size, and then the smaller side sets a
        // square: a spec of 1080 by 1500 gives 1080 by 1080.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = height;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width;
        }
        int side = Math.min(width, height);
        setMeasuredDimension(side, side);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid fits the smaller padded side: a width of 900 with padding of 18 on each side
        // gives 864 / 9 = 96 pixels per cell.
        cellSize = Math.min(w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom()) / 9f;
        left = getPaddingLeft();
        top = getPaddingTop();
        // Digits take 70% of a cell and notes 30%, so three notes fit across.
        valuePaint.setTextSize(cellSize * 0.7f);
        givenPaint.setTextSize(cellSize * 0.7f);
        wrongPaint.setTextSize(cellSize * 0.7f);
        notePaint.setTextSize(cellSize * 0.3f);
        if (startEffect != null) {
            layoutStartEffect();
        }
        // Running effects get the new geometry and keep the anchor cell they were given.
        for (OverlayEffect effect : effects) {
            configure(effect, effect.board);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to other views while input is locked or there is no
        // game.
        if (readOnly || tutorialMode || game == null) {
            return false;
        }
        // Only the finger lifting selects; down and move events are still consumed below so that
        // the lift arrives.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int col = (int) ((event.getX() - left) / cellSize);
            int row = (int) ((event.getY() - top) / cellSize);
            // Casting truncates toward zero, so a tap slightly left of or above the grid would map
            // to index 0; the explicit checks keep such taps out.
            if (event.getX() >= left && event.getY() >= top && row < 9 && col < 9) {
                select(game.getBoard().getCell(row, col), true);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize * 9;
        canvas.drawRect(left, top, left + size, top + size, backgroundPaint);
        if (game == null || game.getBoard() == null) {
            return;
        }
        PuzzleCodec cells = game.getBoard();
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                BoardCell cell = cells.getCell(row, col);
                Paint back = background(cell);
                if (back != null) {
                    canvas.drawRect(left + col * cellSize, top + row * cellSize, left + (col + 1) * cellSize,
                            top + (row + 1) * cellSize, back);
                }
                drawCell(canvas, cell);
            }
        }
        for (int i = 0; i <= 9; i++) {
            Paint line = i % 3 == 0 ? sectorLinePaint : linePaint;
            canvas.drawLine(left, top + i * cellSize, left + size, top + i * cellSize, line);
            canvas.drawLine(left + i * cellSize, top, left + i * cellSize, top + size, line);
        }

        canvas.save();
        canvas.clipRect(left, top, left + size, top + size);
        if (startEffect != null) {
            startEffect.draw(canvas);
        }
        if (pulse != null && selected != null && highlightTouchedCell && !readOnly) {
            // Re-anchored every frame so the pulse follows the current selection and cell size.
            configure(pulse, selected);
            pulse.draw(canvas);
        }
        for (Iterator<OverlayEffect> it = effects.iterator(); it.hasNext();) {
            OverlayEffect effect = it.next();
            effect.draw(canvas);
            if (effect.isFinished()) {
                it.remove();
            }
        }
        canvas.restore();
        // Only running overlays and an unfinished pulse keep this frame loop going.
        if (!effects.isEmpty() || pulse != null && !pulse.isFinished()) {
            postInvalidateDelayed(FRAME_MS);
        }
    }

    private Paint background(BoardCell cell) {
        // Priority: the touched or selected cell first, then a shift-number match, then the
        // selected cell's row, column and box.
        if (cell == touched || selected != null && cell == selected && highlightTouchedCell) {
            return selectedPaint;
        }
        if (shiftNumber > 0 && cell.getValue() == shiftNumber) {
            return highlightPaint;
        }
        // && binds tighter than ||, so the box test needs both the box row and the box column to
        // match.
        if (selected != null && highlightSectors && (cell.getRow() == selected.getRow()
                || cell.getCol() == selected.getCol() || cell.getRow() / 3 == selected.getRow() / 3
                        && cell.getCol() / 3 == selected.getCol() / 3)) {
            return highlightPaint;
        }
        return null;
    }

    private void drawCell(Canvas canvas, BoardCell cell) {
        float x = left + cell.getCol() * cellSize;
        float y = top + cell.getRow() * cellSize;
        int value = cell.getValue();
        if (value != 0) {
            // Givens always use the given paint; entered values use the wrong paint only when that
            // switch is on and the game rejects them there.
            Paint paint = !cell.isEditable() ? givenPaint
                    : highlightWrongVals && !game.isValidPlacement(cell.getRow(), cell.getCol(), value) ? wrongPaint
                            : valuePaint;
            // ascent is negative, so (cellSize - ascent - descent) / 2 puts the vertical center of
            // the text on the center of the cell.
            canvas.drawText(Integer.toString(value), x + cellSize / 2,
                    y + (cellSize - paint.ascent() - paint.descent()) / 2, paint);
            return;
        }
        float third = cellSize / 3;
        // Note n sits in a 3x3 grid of thirds at column (n-1)%3 and row (n-1)/3, so 5 is centered
        // and 7 is bottom left.
        for (int note : cell.getNotes().getValues()) {
            canvas.drawText(Integer.toString(note), x + (note - 1) % 3 * third + third / 2,
                    y + (note - 1) / 3 * third + (third - notePaint.ascent() - notePaint.descent()) / 2, notePaint);
        }
    }
}
