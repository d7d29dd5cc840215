/*
 * Declares an asynchronous result handle: subclasses deliver a result to a consumer through
 * awaitResult, while the priority and status-callback methods throw unless overridden.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public abstract class PendingResult<R extends Result> {

  public abstract void awaitResult(ResultConsumer<? super R> consumer);

  public Integer getPriority() {
    throw new UnsupportedOperationException();
  }

  public void setStatusCallback(StatusCallback callback) {
    throw new UnsupportedOperationException();
  }

  public interface StatusCallback {

    void onStatus(Status status);
  }
}
