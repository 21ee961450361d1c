/*
 * Syncs a list of experiment descriptions, given as maps, into analytics conditional user
 * properties that all share one origin. setExperiments turns each map into an Experiment, then
 * replaceExperiments compares names: it clears active properties that are absent from the new list
 * and sets only the experiments that are not already active. An empty list clears everything. When
 * new properties are set, the connector's maximum property count is respected by clearing entries
 * from the front of the active list. The connector is fetched from the provider on every call, and
 * the maximum count is queried once and then cached.
 */
package analytics.experiments;

import android.content.Context;

import com.google.firebase.abt.AbtException;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.inject.Provider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExperimentManager {

    /**
     * Scopes every read, set and limit query made through the connector.
     */
    private final String origin;
    /**
     * Yields the AnalyticsConnector; get() is called afresh on each use, and checkAvailable
     * rejects a null result.
     */
    private final Provider provider;
    /**
     * Stays null until getMaxExperiments first queries the connector, then keeps that value for
     * the object's life.
     */
    private Integer maxExperiments;

    /**
     * Only the provider and origin are stored; the property limit is fetched on first need.
     */
    public ExperimentManager(
            Context baseContext,
            Provider analyticsConnectorProvider,
            String origin) {

        this.provider = analyticsConnectorProvider;
        this.origin = origin;
        this.maxExperiments = null;
    }

    private void setProperty(AnalyticsConnector.ConditionalUserProperty conditionalUserProperty) {

        ((AnalyticsConnector) provider.get()).setConditionalUserProperty(conditionalUserProperty);
    }

    /**
     * Sets the experiments in list order while keeping the active count below the limit before
     * each addition. Each new property joins the back of the deque, so later additions in the same
     * call can evict earlier ones. Example: limit 3, active [a, b, c], new [x, y]: a is cleared
     * before x and b before y, leaving c, x, y.
     */
    private void applyExperiments(List replacementExperiments) {

        Deque currentExperimentUserProperties = new ArrayDeque<>(getActiveExperiments());
        int experimentLimit = getMaxExperiments();

        Iterator newExperimentsIterator = replacementExperiments.iterator();

        while (newExperimentsIterator.hasNext()) {
            Experiment newExperiment = (Experiment)newExperimentsIterator.next();

            // Drop the oldest properties until there is room for the new one
            while (currentExperimentUserProperties.size() >= experimentLimit) {
                clearProperty(((AnalyticsConnector.ConditionalUserProperty)currentExperimentUserProperties.pollFirst()).name);
            }

            AnalyticsConnector.ConditionalUserProperty newExperimentProperty = newExperiment.toConditionalUserProperty(origin);
            setProperty(newExperimentProperty);
            currentExperimentUserProperties.offer(newExperimentProperty);
        }
    }

    /**
     * Keeps the list order; an AbtException from any map stops the conversion, and because
     * setExperiments converts first, no property has been changed yet.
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

    /**
     * Re-read on each call, so after clears the list reflects only what remains.
     */
    private List getActiveExperiments() {

        return ((AnalyticsConnector) provider.get()).getConditionalUserProperties(origin, "");
    }

    /**
     * Experiment names and the properties' names are treated as the same key here and in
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

    /**
     * Keeps the properties whose name is not in the set, in their original order;
     * replaceExperiments uses the result as the list to clear.
     */
    private ArrayList excludeProperties(List properties, Set propertiesToExclude) {

        ArrayList filtered = new ArrayList<>();
        Iterator propertyIterator = properties.iterator();

        while (propertyIterator.hasNext()) {
            AnalyticsConnector.ConditionalUserProperty current = (AnalyticsConnector.ConditionalUserProperty)propertyIterator.next();

            if (!propertiesToExclude.contains(current.name)) {
                filtered.add(current);
            }
        }

        return filtered;
    }

    /**
     * The Integer field is unboxed on return.
     */
    private int getMaxExperiments() {

        if (maxExperiments == null) {
            maxExperiments = ((AnalyticsConnector) provider.get()).getMaxUserProperties(origin);

        }
        return maxExperiments;
    }

    /**
     * Clears by name only, passing null for the other two arguments.
     */
    private void clearProperty(String experimentIdentifier) {

        ((AnalyticsConnector) provider.get()).clearConditionalUserProperty(experimentIdentifier, null, null);

    }

    /**
     * Despite the parameter name, the elements must be ConditionalUserProperty objects, because
     * each one is cast before its name is read.
     */
    private void clearProperties(Collection goodbyePropertyNames) {

        Iterator propertyIterator = goodbyePropertyNames.iterator();

        while (propertyIterator.hasNext()) {
            AnalyticsConnector.ConditionalUserProperty property = (AnalyticsConnector.ConditionalUserProperty)propertyIterator.next();
            clearProperty(property.name);
        }
    }

    /**
     * Example: active {A, B} and replacements {B, C}: A is cleared, B is left untouched, and only
     * C is applied.
     */
    private void replaceExperiments(List replacements) throws AbtException {

        // An empty list never reaches applyExperiments; it simply removes every active property.
        if (replacements.isEmpty()) {
            clearAllExperiments();
            return;
        }
        Set replacementNameSet = new HashSet();

        Experiment experiment;
        // The update clause adds the name after each next(), so every replacement's name lands in
        // the set.
        for (Iterator iterator = replacements.iterator(); iterator.hasNext(); replacementNameSet.add(experiment.getName())) {
            experiment = (Experiment)iterator.next();
        }

        List currentExperiments = getActiveExperiments();
        Set currentExperimentIdSet = new HashSet();
        Iterator current = currentExperiments.iterator();

        while (current.hasNext())
        {
            AnalyticsConnector.ConditionalUserProperty currentExperiment = (AnalyticsConnector.ConditionalUserProperty)current.next();
            currentExperimentIdSet.add(currentExperiment.name);
        }

        // Clearing before applying frees room, so applyExperiments, which re-reads the active
        // list, needs to evict fewer entries.
        clearProperties(excludeProperties(currentExperiments, replacementNameSet));

        applyExperiments(excludeExperiments(replacements, currentExperimentIdSet));
    }

    /**
     * Fetching the connector here is the only availability test; the methods after it assume a
     * non-null connector.
     */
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
     * The availability check runs before the null check, so a missing connector throws
     * AbtException even when the list is null.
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
