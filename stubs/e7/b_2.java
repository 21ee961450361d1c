package e7;

/** Stand-in for the SCAR adapter's signals listener. */
public interface b_2 {
}
