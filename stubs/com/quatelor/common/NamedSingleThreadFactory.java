/* Stand-in for the controller API (stubs/): a small working replacement of the thread factory. */
package com.quatelor.common;

import java.util.concurrent.ThreadFactory;

/**
 * Creates named threads and keeps the last one, so that it can be killed.
 */
public class NamedSingleThreadFactory implements ThreadFactory {

    private final String _name;
    private final boolean _daemon;
    private final int _priority;
    private final Thread.UncaughtExceptionHandler _handler;
    private volatile Thread _thread;

    public NamedSingleThreadFactory(String name, boolean daemon, int priority,
            Thread.UncaughtExceptionHandler handler) {
        this._name = name;
        this._daemon = daemon;
        this._priority = priority;
        this._handler = handler;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        final Thread thread = new Thread(runnable, _name);
        thread.setDaemon(_daemon);
        thread.setPriority(_priority);
        if (_handler != null) {
            thread.setUncaughtExceptionHandler(_handler);
        }
        _thread = thread;
        return thread;
    }

    /**
     * Stops the last created thread if it is alive; the task running on it gets a ThreadDeath.
     */
    @SuppressWarnings("deprecation")
    public void killCurrentThread() {
        final Thread thread = _thread;
        if (thread != null && thread.isAlive()) {
            thread.stop();
        }
    }
}
