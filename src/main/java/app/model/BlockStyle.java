package app.model;

/**
 * Possible styles of blocks in a game
 */
public enum BlockStyle {
	/**
	 * Normal wooden style
	 */
	WoodenBlock, 
	/**
	 * Wooden style but highlighted
	 */
	WoodenBlockHighlighted
}
