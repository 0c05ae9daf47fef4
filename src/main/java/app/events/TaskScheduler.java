/*
 * Declares scheduling a job, flushing, and reading a Report status.
 */
package app.events;

import metrics.Record;
import metrics.Report;

public interface TaskScheduler {
  void scheduleJob(
      long attemptNumber,
      Record.Kind parameters,
      String package_name);
  void flush();
  Report getStatus();
}
