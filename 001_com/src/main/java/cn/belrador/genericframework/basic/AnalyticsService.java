package cn.belrador.genericframework.basic;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The framework's stat service: hands each tracked event to the reporters added to it.
 */
public class AnalyticsService {
    private final ArrayList<StatReporter> reporters = new ArrayList<>();

    public synchronized void addReporter(StatReporter reporter) {
        if (reporter != null && !reporters.contains(reporter)) {
            reporters.add(reporter);
        }
    }

    public synchronized void track(String eventId, HashMap<String, String> args) {
        for (StatReporter reporter : reporters) {
            reporter.report(eventId, args);
        }
    }
}
