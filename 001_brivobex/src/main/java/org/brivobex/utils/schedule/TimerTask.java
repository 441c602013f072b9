/*
 * Runs a subclass's onProcess over and over at a fixed interval by keeping one marker object,
 * nextSignal, cycling through the inherited async queue. process times each onProcess call and,
 * when it returns true, waits on a condition for whatever is left of intervalMills before putting
 * the marker back on the queue. signalAtOnce cuts that wait short, and onShutdown sets exit and
 * wakes the waiter so the marker is not appended again. pending and exit are volatile because
 * other threads read them outside the lock.
 */
package org.brivobex.utils.schedule;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.brivobex.utils.DateUtils;
import org.brivobex.utils.async.AsyncServerBuilder;
import org.brivobex.utils.async.NonBlockingAsyncServer;
import org.brivobex.utils.async.NonBlockingObject;

public abstract class TimerTask extends NonBlockingAsyncServer implements AsyncServerBuilder
{

  private final class NextSignal implements NonBlockingObject
  {

  }

  private final int intervalMills;

  private final ReentrantLock waiterLocker;

  private final Condition timeWaiter;

  private final NextSignal nextSignal;

  private volatile boolean pending;

  private volatile boolean exit;

  public TimerTask(final int intervalMills)
  {
    this.intervalMills = intervalMills;
    this.waiterLocker = new ReentrantLock(false);
    this.timeWaiter = waiterLocker.newCondition();
    this.nextSignal = new NextSignal();
    this.pending = false;
    this.exit = false;

    super.append(nextSignal);
    signalAtOnce();
  }

  public final void signalAtOnce()
  {
    // pending is true only while a thread is inside waitNext, so a signal sent outside a wait is
    // dropped, not saved for later.
    if (pending) {
      releaseWait();
    }
  }

  private void releaseWait()
  {
    final ReentrantLock l = waiterLocker;
    l.lock();
    try {
      timeWaiter.signal();
    } finally {
      l.unlock();
    }

  }

  @Override
  protected void onShutdown()
  {
    exit = true;
    releaseWait();
  }

  private void waitNext(final long timeout)
  {
    final ReentrantLock l = waiterLocker;
    l.lock();
    try {
      pending = true;
      // Checked under the lock, so a shutdown between verifyWait's check and here is not missed.
      if (!exit) {
        timeWaiter.await(timeout, TimeUnit.MILLISECONDS);
      }
      pending = false;
    } catch (InterruptedException e) {
      // An interrupt stops the requeuing and is kept for the caller.
      exit = true;
      Thread.currentThread().interrupt();
      return;
    } finally {
      l.unlock();
    }
  }

  private void verifyWait(final long startTimestamp)
  {
    final long elapsed = DateUtils.unixMill()-startTimestamp;
    // Example: with intervalMills 1000 and an onProcess call taking 300 ms, the wait is 700 ms; a
    // call taking 1000 ms or more gives no wait.
    final long remaining = intervalMills-elapsed;
    if ((0 < remaining) && (!exit))
    {
      waitNext(remaining);
    }
  }

  @Override
  protected final void process(final NonBlockingObject object)
  {
    final long st = DateUtils.unixMill();
    if (this.onProcess(object))
    {
      verifyWait(st);
    }
    if (exit)
    {
      return;
    }
    super.append(nextSignal);
  }

  protected abstract boolean onProcess(final NonBlockingObject object);

}
