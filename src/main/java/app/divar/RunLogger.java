package app.divar;

/** Where the Divar and agency passes write their progress and errors. */
public interface RunLogger {

    void info(String line);

    void error(String line);
}
