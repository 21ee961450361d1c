package b9;

/** Stand-in for a data-model type of the div UI library. */
public interface r6_2 {
}
