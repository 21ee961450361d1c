/*
 * Kinds a board cell can have; new cells start as Ordinary.
 */
package app.model;

public enum TileKind {
	Ordinary, 
	Star, 
	Coin, 
	LuckyWheel, 
	Drop
}
