package tasks;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Completes a task once a call has its result.
 */
public final class CompletionSource<T> {
    private final TaskCompletionSource<T> source = new TaskCompletionSource<>();

    public void setResult(T result) {
        source.setResult(result);
    }

    public Task<T> getTask() {
        return source.getTask();
    }
}
