/*
 * Callback that receives one finished result from a PendingResult.
 */
package unnamed;

public interface ResultConsumer<R extends Result> {
  void onResult(R result);
}
