/*
 * Runs tasks in the background on one shared cached thread pool, which starts threads as needed
 * and reuses idle ones.
 */
package cn.jmessage.a.a;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskPool
{
  private static final ExecutorService POOL = Executors.newCachedThreadPool();

  public static void submit(Callable<?> task)
  {
    POOL.submit(task);
  }
}
