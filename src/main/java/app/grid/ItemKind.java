/*
 * Lists four item kinds; BonusManager tags gem rewards with Gem.
 */
package app.grid;

public enum ItemKind {
  Turn,
  Back,
  Hammer,
  Gem
}
