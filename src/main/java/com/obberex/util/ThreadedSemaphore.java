package com.obberex.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * This class decorates Java's simple Semaphore class with useful debugging information.
 *
 */
public class ThreadedSemaphore
{
    /**
     * Wraps a non-fair Semaphore, so isFair() always returns false here. permits may be negative,
     * in which case releases must come before any acquire succeeds.
     */
    public ThreadedSemaphore(int permits)
    {
        this.semaphore = new Semaphore(permits);
    }

    @Override
    public int hashCode()
    {
        // Hashes the wrapped semaphore only. Equal instances always share it, so this agrees with
        // equals.
        return semaphore.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if ( ! ( obj instanceof ThreadedSemaphore ) ) return false;
        ThreadedSemaphore semaphore2 = (ThreadedSemaphore) obj;
        // Semaphore does not override equals, so this requires the very same wrapped instance.
        if ( this.semaphore.equals(semaphore2.semaphore) == false) return false;
        return this.holdsByThread.equals(semaphore2.holdsByThread);
    }

    /**
     * Net permits acquired minus released, per thread. Entries that reach zero are removed, so
     * only threads with a nonzero count appear. The synchronized map keeps the map structure
     * consistent across threads.
     */
    Map<Thread, Integer> holdsByThread = Collections.synchronizedMap(new HashMap<Thread, Integer>());
    
    Semaphore semaphore;
    
    /**
     * Only the calling thread's entry is read and written, so this get-then-put does not race
     * another thread's update of the same key. A thread that releases more than it acquired gets a
     * negative count. A diff of 0 on a thread without an entry leaves the map unchanged.
     */
    private void adjustHolds(int diff)
    {
        Thread thread = Thread.currentThread();
        Integer oldVal = holdsByThread.get(thread);
        Integer newVal;
        if (oldVal == null) newVal = new Integer(diff); else newVal = new Integer( oldVal.intValue() + diff );
        if (newVal.intValue() == 0)
            holdsByThread.remove(thread);
        else
            holdsByThread.put( thread, newVal );
    }
    
    /**
     * Reports the calling thread only. The result can be negative after releases that thread did
     * not match with acquires.
     */
    public int getHoldCount()
    {
        Thread thread = Thread.currentThread();
        Integer val = holdsByThread.get(thread);
        if (val == null) return 0; else return val;
    }

    /**
     * Acquires a permit from this semaphore, blocking until one is 
     * available, or the thread is {@link Thread#interrupt interrupted}.
     * <p>Acquires a permit, if one is available and returns immediately,
     * reducing the number of available permits by one.
     * <p>If no permit is available then the current thread becomes
     * disabled for thread scheduling purposes and lies dormant until 
     * one of two things happens:
     * <ul>
     * <li> Some other thread invokes the {@link #release} method for this 
     * semaphore and the current thread is next to be assigned a permit; or
     * <li>Some other thread {@link Thread#interrupt interrupts} the current
     * thread.
     * </ul>
     * <p>If the current thread:
     * <ul>
     * <li>has its interrupted status set on entry to this method; or
     * <li>is {@link Thread#interrupt interrupted} while waiting 
     * for a permit,
     * </ul>
     * then {@link InterruptedException} is thrown and the current thread's 
     * interrupted status is cleared. 
     * 
     * @throws InterruptedException if the current thread is interrupted
     */
    public void acquire() throws InterruptedException
    {
        semaphore.acquire();
        // The count is updated only after the permit is granted, so an InterruptedException leaves
        // it unchanged.
        adjustHolds(1);
    }

    /**
     * Acquires a permit from this semaphore, blocking until one is 
     * available.
     * <p>If the current thread is {@link Thread#interrupt interrupted}
     * while waiting for a permit then it will continue to wait.
     */
    public void acquireUninterruptibly()
    {
        semaphore.acquireUninterruptibly();
        // As with acquire, the permit is counted only once it is held.
        adjustHolds(1);
    }

    /**
     * Acquires a permit from this semaphore, only when one is 
     * available at the time of invocation.
     * <p>Acquires a permit, if one is available and returns immediately, 
     * with the value {@code true}, reducing 
     * the number of available permits by one.
     * <p>If no permit is available then this method will return 
     * immediately with the value {@code false}.
     * <p>Even when this semaphore has been set to use a 
     * fair ordering policy, a call to {@code tryAcquire()} <em>will</em>
     * immediately acquire a permit if one is available, whether or 
     * not other threads are currently waiting.
     * This &quot;barging&quot; behavior can be useful in certain 
     * circumstances, even though it breaks fairness. If you want to honor 
     * the fairness setting, then use 
     * {@link #tryAcquireWithTimeout(int, long, TimeUnit) tryAcquireWithTimeout(1, 0, TimeUnit.SECONDS) }
     * which is almost equivalent (it also detects interruption).
     * @return {@code true} if a permit was acquired and {@code false}
     * otherwise.
     */
    public boolean tryAcquire() 
    {
        boolean out = semaphore.tryAcquire();
        // A failed attempt takes no permit and is not counted.
        if (out) adjustHolds(1);
        return out;
    }

    /**
     * Releases a permit, returning it to the semaphore.
     * <p>Releases a permit, increasing the number of available permits
     * by one.
     * If any threads are trying to acquire a permit, then one
     * is selected and given the permit that was just released.
     * That thread is re-enabled for thread scheduling purposes.
     * <p>There is no requirement that a thread that releases a permit must
     * have acquired that permit by calling {@link #acquire}.
     * Correct usage of a semaphore is established by programming convention
     * in the application.
     */
    public void release()
    {
        semaphore.release();
        // Counts are per thread, so releasing a permit another thread acquired lowers this
        // thread's count, not the acquirer's.
        adjustHolds(-1);
    }

    /**
     * Acquires the given number of permits from this semaphore, 
     * blocking until all are available,
     * or the thread is {@link Thread#interrupt interrupted}.
     * <p>Acquires the given number of permits, if they are available, 
     * and returns immediately, reducing the number of available permits
     * by the given amount.
     * <p>If insufficient permits are available then the current thread becomes
     * disabled for thread scheduling purposes and lies dormant until 
     * one of two things happens:
     * <ul>
     * <li>Some other thread invokes one of the {@link #release() release} 
     * methods for this semaphore, the current thread is next to be assigned 
     * permits and the number of available permits satisfies this request; or
     * <li>Some other thread {@link Thread#interrupt interrupts} the current
     * thread.
     * </ul>
     * If the current thread:
     * <ul>
     * <li>has its interrupted status set on entry to this method; or
     * <li>is {@link Thread#interrupt interrupted} while waiting 
     * for a permit,
     * </ul>
     * then {@link InterruptedException} is thrown and the current thread's 
     * interrupted status is cleared. 
     * Any permits that were to be assigned to this thread, are instead
     * assigned to the next thread(s), as if they were released by the 
     * thread being interrupted.
     *
     * @param permits the number of permits to acquire
     * @throws InterruptedException if the current thread is interrupted
     * @throws IllegalArgumentException if permits less than zero.
     * @see #release
     */
    public void acquire(int permits) throws InterruptedException
    {
        semaphore.acquire(permits);
        // A negative permits value throws from the semaphore before the count changes. Zero leaves
        // the count as it was.
        adjustHolds(permits);
    }

    /**
     * Acquires the given number of permits from this semaphore, 
     * blocking until all are available.
     * <p>Acquires the given number of permits, if they are available, 
     * and returns immediately, reducing the number of available permits
     * by the given amount.
     * <p>If insufficient permits are available then the current thread becomes
     * disabled for thread scheduling purposes and lies dormant until 
     * some other thread invokes one of the {@link #release() release} 
     * methods for this semaphore, the current thread is next to be assigned 
     * permits and the number of available permits satisfies this request.
     * <p>If the current thread
     * is {@link Thread#interrupt interrupted} while waiting 
     * for permits then it will continue to wait. When the thread does return
     * from this method it's {@link Thread#isInterrupted interrupted status} will
     * be set.
     *
     * @param permits the number of permits to acquire
     * @throws IllegalArgumentException if permits less than zero.
     * @see #release
     */
    public void acquireUninterruptibly(int permits)
    {
        semaphore.acquireUninterruptibly(permits);
        adjustHolds(permits);
    }

    /**
     * Acquires the given number of permits from this semaphore, only 
     * if all are available at the time of invocation.
     * <p>Acquires the given number of permits, if they are available, and 
     * returns immediately, with the value {@code true}, 
     * reducing the number of available permits by the given amount.
     * <p>If insufficient permits are available then this method will return 
     * immediately with the value {@code false} and the number of available
     * permits is unchanged.
     * <p>Even when this semaphore has been set to use a fair ordering
     * policy, a call to {@code tryAcquire} <em>will</em>
     * immediately acquire a permit if one is available, whether or not 
     * other threads are currently waiting.  This &quot;barging&quot;
     * behavior can be useful in certain 
     * circumstances, even though it breaks fairness. If you want to honor 
     * the fairness setting, then use 
     * {@link #tryAcquireWithTimeout(int, long, TimeUnit) tryAcquireWithTimeout(permits, 0, TimeUnit.SECONDS) }
     * which is almost equivalent (it also detects interruption).
     *
     * @param permits the number of permits to acquire
     * @return {@code true} if the permits were acquired and
     * {@code false} otherwise.
     * @throws IllegalArgumentException if permits less than zero.
     */
    public boolean tryAcquire(int permits) 
    {
        boolean out = semaphore.tryAcquire(permits);
        // As with tryAcquire(), only a successful attempt is counted.
        if (out) adjustHolds(permits);
        return out;
    }

    /**
     * Acquires the given number of permits from this semaphore, if 
     * all become available within the given waiting time and the 
     * current thread has not been {@link Thread#interrupt interrupted}.
     * <p>Acquires the given number of permits, if they are available and 
     * returns immediately, with the value {@code true}, 
     * reducing the number of available permits by the given amount.
     * <p>If insufficient permits are available then 
     * the current thread becomes disabled for thread scheduling 
     * purposes and lies dormant until one of three things happens:
     * <ul>
     * <li>Some other thread invokes one of the {@link #release() release} 
     * methods for this semaphore, the current thread is next to be assigned 
     * permits and the number of available permits satisfies this request; or
     * <li>Some other thread {@link Thread#interrupt interrupts} the current
     * thread; or
     * <li>The specified waiting time elapses.
     * </ul>
     * <p>If the permits are acquired then the value {@code true} is returned.
     * <p>If the current thread:
     * <ul>
     * <li>has its interrupted status set on entry to this method; or
     * <li>is {@link Thread#interrupt interrupted} while waiting
     * to acquire the permits,
     * </ul>
     * then {@link InterruptedException} is thrown and the current thread's 
     * interrupted status is cleared. 
     * Any permits that were to be assigned to this thread, are instead
     * assigned to the next thread(s), as if they were released by the 
     * thread being interrupted.
     * <p>If the specified waiting time elapses then the value 
     * {@code false} is returned.  
     * If the time is 
     * less than or equal to zero, the method will not wait at all.
     *
     * @param permits the number of permits to acquire
     * @param timeout the maximum time to wait for the permits
     * @param unit the time unit of the timeout argument
     * @return {@code true} if all permits were acquired and 
     * {@code false} if the waiting time elapsed before all permits 
     * were acquired.
     * @throws InterruptedException if the current thread is interrupted
     * @throws IllegalArgumentException if permits less than zero.
     * @see #release
     */
    public boolean tryAcquireWithTimeout(int permits, long timeout, TimeUnit unit) throws InterruptedException
    {
        boolean out = semaphore.tryAcquire(permits, timeout, unit);
        // A timeout, like a failed tryAcquire, leaves the count unchanged.
        if (out) adjustHolds(permits);
        return out;
    }

    /**
     * Releases the given number of permits, returning them to the semaphore.
     * <p>Releases the given number of permits, increasing the number of 
     * available permits by that amount.
     * <p>There is no requirement that a thread that releases a permit must
     * have acquired that permit by calling {@link #acquire}.
     * Correct usage of a semaphore is established by programming convention
     * in the application.
     *
     * @param permits the number of permits to release
     * @throws IllegalArgumentException if permits less than zero.
     */
    public void release(int permits)
    {
        semaphore.release(permits);
        // Releases first, so a negative argument throws there before the count is touched.
        adjustHolds(-permits);
    }

    /**
     * Returns the current number of permits available in this semaphore.
     * <p>This method is typically used for debugging and testing purposes.
     * @return the number of permits available in this semaphore.
     */
    public int availablePermits()
    {
        return semaphore.availablePermits();
    }

    /**
     * Acquires and returns all permits that are immediately available.
     * @return the number of permits
     */
    public int drainPermits()
    {
        int out = semaphore.drainPermits();
        // Drained permits are credited to the calling thread. Draining zero leaves the map
        // unchanged.
        adjustHolds(out);
        return out;
    }

    /**
     * Returns {@code true} if this semaphore has fairness set true.
     * @return {@code true} if this semaphore has fairness set true.
     */
    public boolean isFair()
    {
        return semaphore.isFair();
    }

    /**
     * Queries whether any threads are waiting to acquire. Note that
     * cancellations may occur at any time, a {@code true}
     * return does not guarantee that any other thread will ever
     * acquire.  This method is designed primarily for use in
     * monitoring of the system state.
     *
     * @return {@code true} if there may be other threads waiting to
     * acquire the lock.
     */
    public final boolean hasQueuedThreads() 
    {
        return semaphore.hasQueuedThreads();
    }

    /**
     * Returns an estimate of the number of threads waiting to 
     * acquire.  The value is only an estimate because the number of
     * threads may change dynamically while this method traverses
     * internal data structures.  This method is designed for use in
     * monitoring of the system state, not for synchronization
     * control.
     * @return the estimated number of threads waiting for this lock
     */
    public final int getQueueLength() 
    {
        return semaphore.getQueueLength();
    }    
    
    @Override
    public String toString()
    {
        // Shows the wrapped semaphore's state and the per-thread counts, keyed by each Thread's
        // toString.
        return "ThreadedSemaphore[ " +
            "semaphore=" + semaphore.toString() +
            ", " + holdsByThread.toString() +
            "]";
    }
    
}
