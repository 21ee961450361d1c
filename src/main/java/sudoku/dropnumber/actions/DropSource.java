/*
 * Chooses the game block an action uses: current for FromFall, next for FromBlocksDelete.
 */
package sudoku.dropnumber.actions;

public enum DropSource {
    FromFall, FromBlocksDelete
}
