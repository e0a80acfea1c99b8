/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.common.ThreadInterruptedException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble2DArray;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The running side of one SPR: its id, state, listeners and return values.
 */
public class SPRRuntime {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final SPR _spr;
    private final int _id = NEXT_ID.getAndIncrement();
    private boolean _observerSPR;
    private SPRState _state = SPRState.Created;
    private volatile Message _latestEvent;
    private final List<ICompoundEventListener> _eventListeners = new CopyOnWriteArrayList<ICompoundEventListener>();
    private final List<ISPRStateListener> _stateListeners = new CopyOnWriteArrayList<ISPRStateListener>();
    private final Map<OutPort, SerializableDouble2DArray> _returnValues = new LinkedHashMap<OutPort, SerializableDouble2DArray>();

    SPRRuntime(SPR spr) {
        this._spr = spr;
    }

    public int getId() {
        return _id;
    }

    public void setObserverSPR(boolean observerSPR) {
        this._observerSPR = observerSPR;
    }

    public void addAsyncCompoundEventListener(ICompoundEventListener listener) {
        _eventListeners.add(listener);
    }

    public void removeAsyncCompoundEventListener(ICompoundEventListener listener) {
        _eventListeners.remove(listener);
    }

    public void addSyncStateListener(ISPRStateListener listener) {
        _stateListeners.add(listener);
    }

    public void removeStateListener(ISPRStateListener listener) {
        _stateListeners.remove(listener);
    }

    /**
     * @return true once the state is Active, false after the timeout
     */
    public synchronized boolean waitForActive(long timeout, TimeUnit unit) {
        final long deadline = System.nanoTime() + unit.toNanos(timeout);
        try {
            while (_state != SPRState.Active) {
                final long left = deadline - System.nanoTime();
                if (left <= 0) {
                    return false;
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        } catch (InterruptedException e) {
            ThreadInterruptedException.interruptAndThrow(e);
        }
        return true;
    }

    void registerForReturnValues(OutPort outPort, SerializableDouble2DArray returnValues) {
        synchronized (_returnValues) {
            _returnValues.put(outPort, returnValues);
        }
    }

    /**
     * Copies each registered port's value into its array.
     */
    public void update() {
        synchronized (_returnValues) {
            for (Map.Entry<OutPort, SerializableDouble2DArray> entry : _returnValues.entrySet()) {
                final Object value = entry.getKey().getValue();
                if (value instanceof SerializableDouble2DArray) {
                    entry.getValue().copyFrom((SerializableDouble2DArray) value);
                }
            }
        }
    }

    /**
     * Host side: sets the state and tells the state listeners.
     */
    public void setState(SPRState state) {
        synchronized (this) {
            _state = state;
            notifyAll();
        }
        for (ISPRStateListener listener : _stateListeners) {
            listener.onSPRStateChanged(_spr, state);
        }
    }

    /**
     * Host side: hands the event to the compound event listeners and keeps it as the latest event.
     */
    public void fireCompoundEvent(Message event) {
        _latestEvent = event;
        for (ICompoundEventListener listener : _eventListeners) {
            listener.onCompoundEvent(_spr, event);
        }
    }

    /**
     * @return the latest compound event, or null before any
     */
    public Message getLatestEvent() {
        return _latestEvent;
    }
}
