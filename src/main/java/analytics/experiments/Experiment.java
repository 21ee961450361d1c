package analytics.experiments;

import c5.a_2;

import com.google.firebase.abt.AbtException;

import java.util.Map;

/** One experiment that the user takes part in: its id and the variant the user got. */
public class Experiment {

    private final String name;
    private final String variant;

    private Experiment(String name, String variant) {
        this.name = name;
        this.variant = variant;
    }

    /** Reads "experimentId" and "variantId"; both must be there. */
    public static Experiment fromMap(Map map) throws AbtException {
        Object name = map.get("experimentId");
        Object variant = map.get("variantId");
        if (name == null || variant == null) {
            throw new AbtException("The experiment lacks experimentId or variantId: " + map);
        }
        return new Experiment(name.toString(), variant.toString());
    }

    public String getName() {
        return name;
    }

    /** The user property that marks this experiment's variant under the given origin. */
    public a_2.c_2 toConditionalUserProperty(String origin) {
        a_2.c_2 property = new a_2.c_2();
        property.a = origin;
        property.b = name;
        property.c = variant;
        return property;
    }
}
