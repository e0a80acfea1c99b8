/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.geometricModel;

/**
 * A frame of the scene graph; its transformation provider places it relative to its parent.
 */
public abstract class AbstractFrame {

    private final AbstractFrame _parent;
    private ITransformationProvider _transformationProvider;

    protected AbstractFrame(AbstractFrame parent, ITransformationProvider transformationProvider) {
        this._parent = parent;
        this._transformationProvider = transformationProvider;
    }

    public AbstractFrame getParent() {
        return _parent;
    }

    /**
     * @return true if the ancestor stands above this frame in the scene graph
     */
    public boolean isChildOf(AbstractFrame ancestor) {
        for (AbstractFrame frame = _parent; frame != null; frame = frame.getParent()) {
            if (frame == ancestor) {
                return true;
            }
        }
        return false;
    }

    public ITransformationProvider getTransformationProvider() {
        return _transformationProvider;
    }

    public void setTransformationProvider(ITransformationProvider transformationProvider) {
        this._transformationProvider = transformationProvider;
    }
}
