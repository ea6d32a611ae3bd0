/*
 * Keeps one process-wide table of running downloads, so another thread can cancel one by its
 * message and media id.
 */
package cn.jmessage.biz.e;

import cn.jmessage.biz.g.InternalMessage;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

// The downloads that run, by message and media id, each with the flag that cancels it
public class Downloads
{
  private static final Downloads INSTANCE = new Downloads();

  /**
   * Keys are lists of message and media id, compared by content; Downloader adds and removes the
   * entries.
   */
  final Map<Object, AtomicBoolean> running = new ConcurrentHashMap<Object, AtomicBoolean>();

  public static Downloads getInstance()
  {
    return INSTANCE;
  }

  // Cancels that media's download while it runs: the downloader stops at its next read
  public void cancel(InternalMessage message, String mediaId)
  {
    AtomicBoolean cancelled = this.running.get(Arrays.asList(message, mediaId));
    // Nothing happens when no such download is running.
    if (cancelled != null)
      cancelled.set(true);
  }
}
