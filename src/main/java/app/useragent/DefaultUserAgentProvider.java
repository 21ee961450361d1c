/*
 * Builds a user-agent string of space-separated id/version pairs. The components given at
 * construction form a fixed base string, and those currently in the shared ComponentRegistry are
 * appended on each request. createComponent describes this provider to the e5 container, whose
 * factory callback passes in a set of Component values.
 */
package app.useragent;

import e5.r_2;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentProvider implements UserAgentProvider{

    private final String baseAgent;
    private final ComponentRegistry components;

    public static e5.c_2 createComponent() {
        return e5.c_2.e(UserAgentProvider.class)
                .b(r_2.l(Component.class))
                .e(container -> createInstance(container))
                .c();
    }

    private static UserAgentProvider createInstance(e5.e_2 container) {
        return new DefaultUserAgentProvider(
                container.d(Component.class),
                ComponentRegistry.getInstance());
    }

    DefaultUserAgentProvider(Set<Component> initialComponents, ComponentRegistry components) {
        this.baseAgent = formatComponents(initialComponents);
        this.components = components;
    }

    private static String formatComponents(Set<Component> components) {
        StringBuilder sb = new StringBuilder();
        // Order follows the set's iterator. A space goes between pairs but not after the last, as
        // in core/1.0 ui/2.3, and an empty set gives an empty string.
        for (Iterator<Component> iterator = components.iterator(); iterator.hasNext();) {
            Component component = iterator.next();
            sb.append(component.getId());

            sb.append('/');
            sb.append(component.getVersion());

            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        // With no registry entries the base is returned unchanged, so no trailing space is added.
        if (components.getComponents().isEmpty()) {
            return baseAgent;
        }

        return baseAgent + ' ' + formatComponents(components.getComponents());
    }

}
