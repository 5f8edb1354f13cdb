/*
 * Captures Log4j events for tests. The constructor starts an appender and attaches it to the root
 * logger of the current context, append keeps a copy of each event, and messages and maps filter
 * the kept events by level name. close detaches it, so used in try-with-resources a test sees only
 * what was logged while it was open.
 */
package com.wellato.mobilefabric;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.message.MapMessage;

/**
 * Test appender on the root logger that keeps every event logged while it is open.
 */
public final class LogCapture extends AbstractAppender implements AutoCloseable {

    /**
     * A copy-on-write list lets events appended from other threads land while a test streams over
     * the list.
     */
    private final List<LogEvent> events = new CopyOnWriteArrayList<>();
    private final LoggerContext context = (LoggerContext) LogManager.getContext(false);

    public LogCapture() {
        // Named capture, with no filter or layout and exceptions ignored; it is started before it
        // is attached, so the first event after attaching is not refused.
        super("capture", null, null, true, Property.EMPTY_ARRAY);
        start();
        context.getConfiguration().getRootLogger().addAppender(this, null, null);
        // updateLoggers makes loggers already in use pick up the changed root configuration.
        context.updateLoggers();
    }

    @Override
    public void append(LogEvent event) {
        // toImmutable copies the event, since Log4j may reuse a mutable event object once append
        // returns.
        events.add(event.toImmutable());
    }

    public List<String> messages(String levelName) {
        return events.stream().filter(e -> e.getLevel().name().equals(levelName))
                .map(e -> e.getMessage().getFormattedMessage()).collect(Collectors.toList());
    }

    /** The data of the maps logged at that level, for the given name only when a name is given. */
    public List<Map<String, String>> maps(String levelName, String name) {
        // Only MapMessage events count, and their values are turned to text with String.valueOf,
        // so tests compare numbers as strings such as "2"; a null name keeps every map.
        return events.stream().filter(e -> e.getLevel().name().equals(levelName))
                .filter(e -> e.getMessage() instanceof MapMessage)
                .map(e -> ((MapMessage<?, ?>) e.getMessage()).getData().entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey, v -> String.valueOf(v.getValue()))))
                .filter(m -> name == null || name.equals(m.get("name")))
                .collect(Collectors.toList());
    }

    public static void setLevel(Class<?> loggerClass, Level level) {
        // Changes the named logger's level in the live configuration, which outlasts the test, so
        // callers reset it in a finally or after-each step.
        org.apache.logging.log4j.core.config.Configurator.setLevel(loggerClass.getName(), level);
    }

    @Override
    public void close() {
        // Detaches by name and refreshes loggers before stopping, so no event is sent to a stopped
        // appender.
        context.getConfiguration().getRootLogger().removeAppender(getName());
        context.updateLoggers();
        stop();
    }
}
