package com.quatelor.connectivity.fastRobotInterface;

import com.quatelor.common.exceptions.NotSupportedException;
import com.quatelor.connectivity.fastRobotInterface.exceptions.FRITransformationProviderException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble2DArray;
import com.quatelor.roboticsAPI.deviceModel.PoseInformation;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Matrix;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;

/**
 * This TransformationProvider manages the dynamic transformation
 * between the given target frame and the given reference frame.
 * 
 * The transformation is updated via the SPR each time it is requested.
 */

public class FRITransformationProvider implements ISunriseSensorModuleConfig
{

    private boolean _isActive;
    private SerializableDouble2DArray _dynamicTrafo;
    private AbstractFrame _targetFrame;
    private AbstractFrame _refFrame;
    private String _identifier;

    private SPR _friSPR;
    private OutPort _expectedPort;
    private OutPort _currentOutPort;

    public FRITransformationProvider(String identifier, AbstractFrame dynamicFrame, AbstractFrame referenceFrame)
    {
        this._identifier = identifier;
        this._targetFrame = dynamicFrame;
        this._refFrame = referenceFrame;
        this._isActive = false;
        // 3x4 buffer: columns 0-2 of each row hold the rotation, column 3 the translation. The
        // same instance is handed out by requestDynamicTransformation, so it must not be replaced.
        this._dynamicTrafo = new SerializableDouble2DArray(3, 4);
    }

    /*
     * non-Javadoc
     * @see
     * com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#getTransformation()
    */
    public ITransformation getTransformation()
    {
        // When active, setFRISPR must have been called first, otherwise the runtime update below
        // fails on a null SPR. When inactive, callers get an exception instead of a stale value.
        if (_isActive)
        {
            // execute one cycle of this provider, to get transformation updates
            _friSPR.getRuntime().update();
            // read transformation information
            final Vector trans = Vector.of(_dynamicTrafo.get(0, 3), _dynamicTrafo.get(1, 3), _dynamicTrafo.get(2, 3));
            // Row-first order, so element (r, c) of the 3x3 block maps directly. For example, rows
            // [1 0 0 10], [0 1 0 20], [0 0 1 30] give the identity rotation with translation (10,
            // 20, 30).
            final Matrix rotMat = Matrix.ofRowFirst(_dynamicTrafo.get(0, 0), _dynamicTrafo.get(0, 1), _dynamicTrafo.get(0, 2),
                    _dynamicTrafo.get(1, 0), _dynamicTrafo.get(1, 1), _dynamicTrafo.get(1, 2), _dynamicTrafo.get(2, 0),
                    _dynamicTrafo.get(2, 1), _dynamicTrafo.get(2, 2));
            // A new Transformation is built on every call. The update must run before the reads,
            // or the values from the previous cycle are returned.
            return Transformation.of(trans, rotMat);
        }
        else
        {
            throw new FRITransformationProviderException("FRI TransformationProvider is not active ");
        }
    }

    /*
     * non-Javadoc
     * @see
     * com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#getUniqueName()
    */
    public String getUniqueName()
    {
        // Providers sharing an identifier also share this unique name.
        return "FRITransformationProvider_" + _identifier;
    }

    /*
     * non-Javadoc
     * @see
     * com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#isActive()
    */
    public boolean isActive()
    {
        return _isActive;
    }

    /*
      * non-Javadoc
      * @see com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#getPoseInformation()
     */
    public PoseInformation getPoseInformation()
    {
        // Pose information is not provided. Callers always get this exception.
        throw new NotSupportedException("Not supported function ");
    }

    /**
     * sets the internal active flag of the class
     * 
     * @param isActive
     */
    protected void setActiveFlag(boolean isActive)
    {
        // getTransformation throws until this flag is set to true.
        _isActive = isActive;
    }

    /**
     * Read access to the provider's internal transformation data
     * 
     * @return serializable Dynamic transformation information
     */
    synchronized protected SerializableDouble2DArray requestDynamicTransformation()
    {
        // Returns the live buffer, not a copy. Its contents are what getTransformation reads after
        // each update.
        return _dynamicTrafo;
    }
    
    /*
     * non-Javadoc
     * @see
     * com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#isStatic()
     */
    public boolean isStatic() {
        // Never static, because the transformation is re-read on every request.
        return false;
    }

    /*
     * non-Javadoc
     * @see
     * com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#getIdentifier()
     */
    public String getIdentifier() {
        return _identifier;
    }  
    
    /*
     * non-Javadoc
     * @see com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#getTargetFrame()
     */
    public AbstractFrame getTargetFrame() {
        return _targetFrame;
    }
    
    /*
     * non-Javadoc
     * @see com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#getReferenceFrame()
     */
    public AbstractFrame getReferenceFrame() {
        return _refFrame;
    }
    
    /**
     * Sets the {@link SPR} whose runtime is updated to get the current transformation.
     * 
     * @param friSPR
     */
    public void setFRISPR(SPR friSPR)
    {
        // Needs to be set before the provider is marked active.
        this._friSPR = friSPR;
    }

    /*
     * non-Javadoc
     * @see
     * com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#setExpectedSensorValuesOutPort
     * (com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort)
    */
    public void setExpectedSensorValuesOutPort(OutPort expectedPort)
    {
        _expectedPort = expectedPort;
    }

    /*
     * non-Javadoc
     * @see
     * com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#setCurrentSensorValuesOutPort
     * (com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort)
    */
    public void setCurrentSensorValuesOutPort(OutPort currentOutPort)
    {
        _currentOutPort = currentOutPort;
    }

    /*
     * non-Javadoc
     * @see
     * com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#getCurrentSensorValues()
    */
    public OutPort getCurrentSensorValues()
    {
        return _currentOutPort;
    }

    /*
     * non-Javadoc
     * @see
     * com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseSensorModuleConfig#getExpectedSensorValues()
    */
    public OutPort getExpectedSensorValues()
    {
        return _expectedPort;
    }
}
