/*
 * Gives a blocking sleep built on java.util.Timer, and a way to split a millisecond total into
 * parts.
 */
package org.brivobex.utils.task;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class Delayer
{

  private static final int blockingQueueValue = 1;

  public void delay(int milliSeconds) throws InterruptedException
  {
    final BlockingQueue<Integer> q = new ArrayBlockingQueue<Integer>(blockingQueueValue);
    Timer t = new Timer();
    t.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        q.add(blockingQueueValue);
      }
    }, milliSeconds);

    // take blocks until the timer task adds its single value; the finally cancels the Timer so its
    // thread ends even if the wait is interrupted.
    try
    {
      q.take();
    } finally
    {
      t.cancel();
    }
  }

  public int[] fragment(int milliSeconds, final int fragmentCount)
  {
    int cnt = fragmentCount;
    if (0 >= cnt)
    {
      return new int[0];
    } else
    {
      final int arr[] = new int[cnt];
      if (0 >= milliSeconds)
      {
        return arr;
      }
      // fill slots from the end with successive halves, then spread the remainder evenly
      do
      {
        cnt--;
        arr[cnt] = milliSeconds >> 1;
        milliSeconds -= arr[cnt];
      } while (0 < cnt);
      // Example: 10 ms in 3 parts; halving fills [1,2,5] and leaves 2, mod 2 goes to slot 0 and
      // avg is 0, giving [3,2,5], which still sums to 10.
      final int mod = (milliSeconds % fragmentCount);
      arr[0] += mod;
      final int avg = milliSeconds / fragmentCount;
      for (int i = 0; i < fragmentCount; i++)
      {
        arr[i] += avg;

      }
      return arr;
    }
  }

  public Delayer()
  {

  }

}
