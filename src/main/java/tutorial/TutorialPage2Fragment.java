/*
 * Inflates the second tutorial page with a read-only demo board in tutorial mode and selects the
 * cell at (3, 4).
 */
package tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import dalmelix.karavan.sudoku.R;
import app.sudoku.gui.SudokuBoardView;

import game.PuzzleCodec;
import game.SudokuGame;

public class TutorialPage2Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial2, container, false);
        
        // Initialize sudoku board with demo data
        SudokuGame demoGame = new SudokuGame();
        PuzzleCodec codec = PuzzleCodec.decode("");
        // One codec instance supplies both the current and the initial cells.
        demoGame.setCells(codec);
        demoGame.setInitialCells(codec);
        
        SudokuBoardView boardView = root.findViewById(R.id.sudoku_board_page2);
        boardView.setTutorialMode(true);
        boardView.setReadOnly(true);
        // The game is set before selectCell, so the selection refers to this demo board.
        boardView.setGame(demoGame);
        
        // Select the demo cell
        boardView.selectCell(3, 4);
        
        return root;
    }
}
