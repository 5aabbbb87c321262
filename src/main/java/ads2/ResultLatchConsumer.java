/*
 * Hands one awaited result to a waiting thread: accept stores it in the shared array's first slot,
 * then counts down the latch so the waiter can read it.
 */
package ads2;

import java.util.concurrent.CountDownLatch;

public class ResultLatchConsumer implements ResultConsumer {

    public final CountDownLatch latch;
    public final AwaitedResult[ ] results;

    public ResultLatchConsumer(ResultWaiter adsName, AwaitedResult[ ] results, CountDownLatch latch) {
       this.results = results;
       this.latch = latch;
    }

    @Override
    public void accept(final Object o) {
        AwaitedResult result = (AwaitedResult) o;

        // Store the result
      results[0] = result;

        // Latch down
        latch.countDown();
    }
}
