package analytics.experiments;

import com.google.firebase.abt.AbtException;
import com.google.firebase.analytics.connector.AnalyticsConnector;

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
    public AnalyticsConnector.ConditionalUserProperty toConditionalUserProperty(String origin) {
        AnalyticsConnector.ConditionalUserProperty property = new AnalyticsConnector.ConditionalUserProperty();
        property.origin = origin;
        property.name = name;
        property.value = variant;
        return property;
    }
}
