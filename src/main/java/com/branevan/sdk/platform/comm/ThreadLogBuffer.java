/*
 * Pairs a start timestamp, taken from the clock when the object is created, with a log buffer that
 * stays null until it is requested.
 */
package com.branevan.sdk.platform.comm;

/**
 * 记录当前线程的log缓存
 */
public class ThreadLogBuffer {
    long startTime = System.currentTimeMillis();
    StringBuffer buf = null;

    /**
     * @return the startTime
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * @return the buf
     */
    public StringBuffer getBuf() {
        return buf;
    }

    /**
     * Unlike getBuf, this never returns null: the buffer is created on the first call and reused
     * afterwards, and the check is not synchronized.
     */
    public StringBuffer getNotNullBuf() {
        if(buf == null)
            buf = new StringBuffer();
        return buf;
    }

    /**
     * @param buf the buf to set
     */
    public void setBuf(StringBuffer buf) {
        this.buf = buf;
    }



}
