/*
 * Holds runtime platform flags, each computed once in the static initializer by asking
 * PlatformDetector about the singleton. Four flags compare the detected PlatformType, while the
 * wasm and Darwin flags come from their own detector calls. Only the browser, wasm and native
 * flags have getters.
 */
package platform;

public final class Platform {
    /**
     * This is declared before the static block, and static initializers run in textual order. So
     * PlatformDetector receives a constructed instance rather than null.
     */
    public static final Platform INSTANCE = new Platform();
    private final static boolean isBrowser;
    private final static boolean isNode;
    private final static boolean isJvm;
    private final static boolean isNative;
    private final static boolean isWasm;
    private final static boolean isDarwin;

    private Platform() {

    }

    public final boolean isBrowser() {
        return isBrowser;
    }

    public final boolean isWasm() {
        return isWasm;
    }

    public final boolean isNative() {
        return isNative;
    }

    static {
        isBrowser = PlatformDetector.platformType(INSTANCE) == PlatformType.Browser;
        isNode = PlatformDetector.platformType(INSTANCE) == PlatformType.Node;
        isJvm = PlatformDetector.platformType(INSTANCE) == PlatformType.Jvm;
        isNative = PlatformDetector.platformType(INSTANCE) == PlatformType.Native;
        isWasm = PlatformDetector.isWasm(INSTANCE);
        isDarwin = PlatformDetector.isDarwin(INSTANCE);
    }
}
