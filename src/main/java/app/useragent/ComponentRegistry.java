package app.useragent;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The components registered while the app runs; the user agent lists them after its fixed ones.
 */
public final class ComponentRegistry {

    private static final ComponentRegistry INSTANCE = new ComponentRegistry();

    private final Set<Component> components = new CopyOnWriteArraySet<>();

    private ComponentRegistry() {
    }

    public static ComponentRegistry getInstance() {
        return INSTANCE;
    }

    /** The live set: components added to it show in later user agents. */
    public Set<Component> getComponents() {
        return components;
    }
}
