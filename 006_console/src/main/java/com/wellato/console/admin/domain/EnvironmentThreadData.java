/*
 * Serializable snapshot of thread figures for one instance: the total thread count and counts per
 * state (runnable, blocked, deadlocked, waiting, timed waiting). It also holds a fractional
 * average for each of those five states, plus a timestamp. It only holds values set by callers.
 * Nothing here adds up the state counts or computes the averages, so their agreement with
 * threadCount is up to whoever fills the object.
 */
package com.wellato.console.admin.domain;

import java.io.Serializable;
import java.util.Date;

public class EnvironmentThreadData implements Serializable{

    private static final long serialVersionUID = 1L;
    
    private String instanceId;
    
    /**
     * Counts are boxed Integers that stay null until set, so unboxing an unset getter result
     * throws NullPointerException.
     */
    private Integer threadCount;
    
    private Integer threadRunnableCount;
    
    private Integer threadBlockedCount;
    
    private Integer threadDeadlockCount;
    
    private Integer threadWaitingCount;

    private Integer threadTimedWaitCount;

    /**
     * Averages are Doubles, so they can hold fractions such as 2.5 that the whole-number counts
     * cannot; each average is stored as given and never recomputed when a count changes.
     */
    private Double avgRunnableCount;

    private Double avgBlockedCount;
    
    private Double avgDeadlockCount;
    
    private Double avgWaitingCount;
    
    private Double avgTimedWaitingCount;
    
    /**
     * Left null unless setTimestamp is called; no constructor fills it.
     */
    private Date timestamp;
    
    
    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public Integer getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(Integer threadCount) {
        this.threadCount = threadCount;
    }


    public Integer getThreadBlockedCount() {
        return threadBlockedCount;
    }

    public void setThreadBlockedCount(Integer threadBlockedCount) {
        this.threadBlockedCount = threadBlockedCount;
    }

    public Integer getThreadDeadlockCount() {
        return threadDeadlockCount;
    }

    public void setThreadDeadlockCount(Integer threadDeadlockCount) {
        this.threadDeadlockCount = threadDeadlockCount;
    }

    public Integer getThreadRunnableCount() {
        return threadRunnableCount;
    }

    public void setThreadRunnableCount(Integer threadRunnableCount) {
        this.threadRunnableCount = threadRunnableCount;
    }

    public Double getAvgRunnableCount() {
        return avgRunnableCount;
    }

    public void setAvgRunnableCount(Double avgRunnableCount) {
        this.avgRunnableCount = avgRunnableCount;
    }

    public Double getAvgBlockedCount() {
        return avgBlockedCount;
    }

    public void setAvgBlockedCount(Double avgBlockedCount) {
        this.avgBlockedCount = avgBlockedCount;
    }

    public Double getAvgDeadlockCount() {
        return avgDeadlockCount;
    }

    public void setAvgDeadlockCount(Double avgDeadlockCount) {
        this.avgDeadlockCount = avgDeadlockCount;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getThreadWaitingCount() {
        return threadWaitingCount;
    }

    public void setThreadWaitingCount(Integer threadWaitingCount) {
        this.threadWaitingCount = threadWaitingCount;
    }

    public Integer getThreadTimedWaitCount() {
        return threadTimedWaitCount;
    }

    public void setThreadTimedWaitCount(Integer threadTimedWaitCount) {
        this.threadTimedWaitCount = threadTimedWaitCount;
    }

    /**
     * Pairs with threadTimedWaitCount the way avgWaitingCount pairs with threadWaitingCount; the
     * names differ (TimedWaiting versus TimedWait), so both spellings must be used when wiring
     * these properties by name.
     */
    public Double getAvgTimedWaitingCount() {
        return avgTimedWaitingCount;
    }

    public void setAvgTimedWaitingCount(Double avgTimedWaitingCount) {
        this.avgTimedWaitingCount = avgTimedWaitingCount;
    }

    public Double getAvgWaitingCount() {
        return avgWaitingCount;
    }

    public void setAvgWaitingCount(Double avgWaitingCount) {
        this.avgWaitingCount = avgWaitingCount;
    }
}
