package b9;

/** Stand-in for a data-model type of the div UI library. */
public interface va_2 {
}
