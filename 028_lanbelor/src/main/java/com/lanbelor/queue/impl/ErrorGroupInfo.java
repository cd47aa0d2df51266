/*
 * Computes when a failed group may be retried, from its retry count and a timeline of delays given
 * in seconds.
 */
package com.lanbelor.queue.impl;

public class ErrorGroupInfo
  {
    private long lastError = 0;
    private long nextRetry = 0;
    private int  actRetry  = 0;

    public ErrorGroupInfo(int actRetry, long lastError, String[] retryTimeLine)
      {
        this.lastError = lastError;
        this.actRetry = actRetry;
        int usedRetryTime = Integer.parseInt(retryTimeLine[retryTimeLine.length - 1]);

        // Only the parameter is decremented; the field keeps the caller's count. With a timeline
        // of 10,30,60,120, retry 3 uses 60, retry 0 uses 10, and retry 7 falls back to the last
        // entry, 120.
        if (actRetry > 0)
            actRetry--;

        if (actRetry < retryTimeLine.length)
            usedRetryTime = Integer.parseInt(retryTimeLine[actRetry]);

        this.nextRetry = lastError + usedRetryTime * 1000;
      }

    public Long getLastError()
      {
        return lastError;
      }

    public int getActRetry()
      {
        return actRetry;
      }

    public long getNextRetry()
      {
        return nextRetry;
      }

  }
