package e1;

import anim.EffectLayer;

/**
 * Stand-in for the animation runtime's renderer, under the name the effects use.
 */
public class s_2 extends EffectLayer {
}
