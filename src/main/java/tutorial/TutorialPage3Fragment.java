/*
 * Inflates the third tutorial page and shows a read-only demo board in tutorial mode. The cell at
 * (3, 4) is given value 0 and notes 5, 6, 7 and 9, and is then selected.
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
import game.ValueSets;

public class TutorialPage3Fragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial3, container, false);
        
        // Initialize sudoku board with demo data
        SudokuGame demoGame = new SudokuGame();
        PuzzleCodec codec = PuzzleCodec.decode("");
        
        // Prepare a cell with the values 5, 6, 7 and 9
        BoardCell demoCell = codec.getCell(3, 4);
        demoCell.setValue(0);
        // ValueSets.fromValues builds the note set from the four listed digits.
        demoCell.setNotes(ValueSets.fromValues(new Integer[]{5, 6, 7, 9}));
        
        // Passing the already edited codec means the current and initial cells both carry the
        // value 0 and the notes.
        demoGame.setCells(codec);
        demoGame.setInitialCells(codec);
        
        SudokuBoardView boardView = root.findViewById(R.id.sudoku_board_page3);
        boardView.setTutorialMode(true);
        boardView.setReadOnly(true);
        boardView.setGame(demoGame);
        
        // Select the demo cell
        boardView.selectCell(3, 4);
        
        return root;
    }
}
