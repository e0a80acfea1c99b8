/* Stand-in for the controller API (stubs/): the marker interface of event listeners. */
package com.quatelor.common.events;

public interface IEventListener {
}
