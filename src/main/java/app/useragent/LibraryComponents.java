/*
 * Factories that describe Component entries for the e5 container: one with a fixed id and version,
 * another whose version is resolved from the Android Context the container supplies.
 */
package app.useragent;

import android.content.Context;

import e5.r_2;

public abstract class LibraryComponents {

    public interface VersionResolver {
        String resolve(Object context);
    }

    public static e5.c_2 createVersionComponent(final String id, final String version) {
        return e5.c_2.l(Component.create(id, version), Component.class);
    }

    public static e5.c_2 createContextComponent(final String id, VersionResolver versionResolver) {
        return e5.c_2.m(Component.class)
                .b(r_2.j(Context.class))
                .e(c -> buildContextComponent(id, versionResolver, c))
                .c();
    }

    private static Component buildContextComponent(String id, VersionResolver versionResolver, e5.e_2 container) {
        // The version is resolved when the container builds the component, using its Context.
        final Context androidContext = container.a(Context.class);
        return Component.create(id, versionResolver.resolve(androidContext));
    }
}
