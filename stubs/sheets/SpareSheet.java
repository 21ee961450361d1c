package sheets;

/**
 * Stand-in for one exported skeletal animation.
 */
public class SpareSheet extends AnimationSheet {
}
