package analytics.experiments;

import android.content.Context;

import a6.b_2;
import c5.a_2;

import com.google.firebase.abt.AbtException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the conditional user properties under one origin in step with a replacement list of
 * experiments, fetching the connector from the provider on every call.
 */
public class ExperimentManager {

    private final String origin;
    private final b_2 provider;
    private Integer maxExperiments;

    public ExperimentManager(
            Context baseContext,
            b_2 analyticsConnectorProvider,
            String origin) {

        this.provider = analyticsConnectorProvider;
        this.origin = origin;
        this.maxExperiments = null;
    }

    private void setProperty(a_2.c_2 conditionalUserProperty) {

        ((a_2) provider.get()).f(conditionalUserProperty);
    }

    private void applyExperiments(List replacementExperiments) {

        // Ordered as the provider lists the active properties; new ones join the tail and
        // evictions take from the head.
        Deque currentExperimentUserProperties = new ArrayDeque<>(getActiveExperiments());
        // Read once per call; the value is cached after the first fetch.
        int experimentLimit = getMaxExperiments();

        Iterator newExperimentsIterator = replacementExperiments.iterator();

        while (newExperimentsIterator.hasNext()) {
            Experiment newExperiment = (Experiment)newExperimentsIterator.next();

            // Drop the oldest properties until there is room for the new one
            while (currentExperimentUserProperties.size() >= experimentLimit) {
                clearProperty(((a_2.c_2)currentExperimentUserProperties.pollFirst()).b);
            }

            a_2.c_2 newExperimentProperty = newExperiment.toConditionalUserProperty(origin);
            setProperty(newExperimentProperty);
            // Tracked so it counts against the limit and can itself be evicted later. With a limit
            // of 2, active A and new n1, n2, n3: A is cleared before n2 is set, n1 before n3,
            // leaving n2 and n3.
            currentExperimentUserProperties.offer(newExperimentProperty);
        }
    }

    /**
     * Keeps input order; if any map fails in Experiment.fromMap, the AbtException propagates and
     * nothing is applied.
     */
    private static List toExperiments(List maps) throws AbtException {

        List experiments = new ArrayList<>();
        Iterator mapIterator = maps.iterator();

        while (mapIterator.hasNext()) {
            Map currentMap = (Map)mapIterator.next();
            Experiment currentExperiment = Experiment.fromMap(currentMap);
            experiments.add(currentExperiment);
        }

        return experiments;
    }

    private List getActiveExperiments() {

        return ((a_2) provider.get()).e(origin, "");
    }

    /**
     * Experiment names and the properties' b values are treated as the same key here and in
     * excludeProperties.
     */
    private ArrayList excludeExperiments(List experiments, Set experimentsToExclude) {

        ArrayList filtered = new ArrayList<>();

        for (Experiment experiment: (List<Experiment>) experiments) {
            if (!experimentsToExclude.contains(experiment.getName())) {
                filtered.add(experiment);
            }
        }
        return filtered;
    }

    private ArrayList excludeProperties(List properties, Set propertiesToExclude) {

        ArrayList filtered = new ArrayList<>();
        Iterator propertyIterator = properties.iterator();

        while (propertyIterator.hasNext()) {
            a_2.c_2 current = (a_2.c_2)propertyIterator.next();

            if (!propertiesToExclude.contains(current.b)) {
                filtered.add(current);
            }
        }

        return filtered;
    }

    private int getMaxExperiments() {

        // Cached for the life of this instance, so later changes from the provider are not seen.
        if (maxExperiments == null) {
            maxExperiments = ((a_2) provider.get()).d(origin);

        }
        return maxExperiments;
    }

    private void clearProperty(String experimentIdentifier) {

        ((a_2) provider.get()).clearConditionalUserProperty(experimentIdentifier, null, null);

    }

    private void clearProperties(Collection goodbyePropertyNames) {

        Iterator propertyIterator = goodbyePropertyNames.iterator();

        while (propertyIterator.hasNext()) {
            a_2.c_2 property = (a_2.c_2)propertyIterator.next();
            clearProperty(property.b);
        }
    }

    /**
     * An empty list clears everything. Otherwise active properties not named in the replacements
     * are cleared, and only replacements not already active are set; ones present in both are left
     * untouched.
     */
    private void replaceExperiments(List replacements) throws AbtException {

        if (replacements.isEmpty()) {
            clearAllExperiments();
            return;
        }
        Set replacementNameSet = new HashSet();

        Experiment experiment;
        // The name is added in the update step, after each next().
        for (Iterator iterator = replacements.iterator(); iterator.hasNext(); replacementNameSet.add(experiment.getName())) {
            experiment = (Experiment)iterator.next();
        }

        List currentExperiments = getActiveExperiments();
        Set currentExperimentIdSet = new HashSet();
        Iterator current = currentExperiments.iterator();

        while (current.hasNext())
        {
            a_2.c_2 currentExperiment = (a_2.c_2)current.next();
            currentExperimentIdSet.add(currentExperiment.b);
        }

        // Clearing must come first: applyExperiments rereads the active list, so the cleared
        // entries no longer count toward the limit.
        clearProperties(excludeProperties(currentExperiments, replacementNameSet));

        applyExperiments(excludeExperiments(replacements, currentExperimentIdSet));
    }

    private void checkAvailable() throws AbtException {

        if (provider.get() != null) {
            return;
        }
        throw new AbtException(
                "The Analytics SDK is not available. Please check that the Analytics SDK is included in your app dependencies.");
    }

    public void clearAllExperiments() throws AbtException {
        checkAvailable();

        List abtExperimentsInAnalytics = getActiveExperiments();

        clearProperties(abtExperimentsInAnalytics);
    }

    /**
     * Availability is checked before the null check, so a null list with no connector yields
     * AbtException.
     */
    public void setExperiments(List experiments) throws AbtException {
        checkAvailable();
        if (experiments == null) {
            throw new IllegalArgumentException("The replacementExperiments list is null.");
        }
        List replacements = toExperiments(experiments);
        replaceExperiments(replacements);
    }
}
