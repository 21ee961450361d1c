/*
 * Maps each reward type to an atlas sprite name, with a 3D-cube variant for some types; types
 * without a case fall back to a default name.
 */
package app.core;

import app.model.RewardType;

public abstract class SpriteNames {

	/**
	 * The Back and Hammer names differ from getSpriteName; a null type throws
	 * NullPointerException.
	 */
	public static String getCubeSpriteName(RewardType type) {
		switch (type) {
		case Back:
			return "button_back2_cube3d";
		case Turn:
			return "button_rotate2";
		case Hammer:
			return "button_hammer2_cube3d";
		case TwoStarCoins:
			return "DiamondRose22";
		case TenStarCoins:
			return "star_coins_prize";
		case SuperPrize:
			return "choose_prize_box_prize";
		case FiveStarCoins:
			return "star_coins_prize";
		default:
			return "bonus_star2";
		}
	}

	/**
	 * Flat-variant names; any other type gets the default.
	 */
	public static String getSpriteName(RewardType type) {
		switch (type) {
		case Back:
			return "button_back2";
		case Turn:
			return "button_rotate2";
		case Hammer:
			return "button_hammer2";
		case TwoStarCoins:
			return "DiamondRose22";
		case TenStarCoins:
			return "star_coins_prize";
		case SuperPrize:
			return "choose_prize_box_prize";
		case FiveStarCoins:
			return "star_coins_prize";
		default:
			return "bonus_star2";
		}
	}

	
}
