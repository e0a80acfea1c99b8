/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.geometricModel;

/**
 * The scene graph's world.
 */
public final class World {

    public static final World Current = new World();

    private final AbstractFrame _rootFrame = new Frame("World", null);

    private World() {
    }

    public AbstractFrame getRootFrame() {
        return _rootFrame;
    }
}
