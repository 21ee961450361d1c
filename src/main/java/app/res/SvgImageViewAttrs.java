package app.res;

/** Attribute ids of the SVGImageView styleable and the indices into it. */
public abstract class SvgImageViewAttrs {
    public static final int SVGImageView_css = 0;
    public static final int SVGImageView_svg = 1;
    /**
     * The order of these ids must match the index constants above: css at 0, svg at 1.
     */
    public static final int[] SVGImageView = new int[]{2130968903, 2130969622};
}
