package app.model;

/**
 * Different field sizes available
 */
public enum FieldSize {
	/**
	 * Names read width by height: Field7x11 gives 7 columns and 11 rows.
	 */
	Field10x10, Field9x9, Field8x8, Field7x7, Field7x11, Field5x8
}
