package app.divar;

/** A logger that drops every line. */
public final class NoOpLogger implements RunLogger {

    public static final NoOpLogger NOOP = new NoOpLogger();

    private NoOpLogger() {
    }

    @Override
    public void info(String line) {
    }

    @Override
    public void error(String line) {
    }
}
