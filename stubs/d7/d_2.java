package d7;

/** Stand-in for the SCAR signals request info. */
public class d_2 {
}
