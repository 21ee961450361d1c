package sheets;

/**
 * Stand-in for one exported skeletal animation.
 */
public class CenterSheet extends AnimationSheet {
}
