/*
 * The four runtime kinds that Platform compares against when setting its flags.
 */
package platform;

public enum PlatformType {
    Jvm,
    Native,
    Browser,
    Node
}
