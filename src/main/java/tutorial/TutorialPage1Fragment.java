/*
 * Inflates the first tutorial page and fills its board with a demo game decoded by PuzzleCodec.
 * The board is put in tutorial mode and made read-only, and the cell at (3, 6) is marked as
 * touched.
 */
package tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import dalmelix.karavan.sudoku.R;
import app.sudoku.gui.SudokuBoardView;

import game.BoardCell;
import game.PuzzleCodec;
import game.SudokuGame;

public class TutorialPage1Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial1, container, false);
        
        // Initialize sudoku board with demo data
        SudokuGame demoGame = new SudokuGame();
        PuzzleCodec codec = PuzzleCodec.decode("");
        // The same codec serves as both the current and the initial cells.
        demoGame.setCells(codec);
        demoGame.setInitialCells(codec);
        // Taken from the codec, the same object the game was given, before the view is configured.
        BoardCell touchedCell = codec.getCell(3, 6);
        
        SudokuBoardView boardView = root.findViewById(R.id.sudoku_board_page1);
        boardView.setTutorialMode(true);
        boardView.setReadOnly(true);
        boardView.setGame(demoGame);
        boardView.setTouchedCell(touchedCell);
        
        return root;
    }
}
