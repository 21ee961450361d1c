package app.model;

/**
 * The prizes of the lucky wheel, in the order of its sectors.
 */
public enum RewardType {
	Back, Turn, Hammer, TwoStarCoins, FiveStarCoins, TenStarCoins, StarCoin, SuperPrize
}
