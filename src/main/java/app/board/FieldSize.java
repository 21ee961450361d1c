/*
 * Lists the three supported square board sizes, 4x4, 5x5 and 6x6.
 */
package app.board;

public enum FieldSize {
    Field4x4,
    Field5x5,
    Field6x6
}
