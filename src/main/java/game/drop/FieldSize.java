/*
 * Selectable playfield sizes; only a 5 by 7 field is defined.
 */
package game.drop;

public enum FieldSize {

    Field5x7
}
