/*
 * Common controls that both caches implement: sweep interval, timeout, size limit, name and a size
 * report.
 */
package com.lordetor.util.lru;

public interface LRUCacheIF {

    public void setInterval(long intervalMillis);

    public void setTimeout(long timeoutMillis);

    public int getMaxSize();

    public void setMaxSize(int maxSize);

    public void setName(String name);

    public String getName();

    public void getCacheReport(StringBuilder sbuf);
}
