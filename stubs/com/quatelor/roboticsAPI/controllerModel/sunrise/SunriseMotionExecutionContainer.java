/* Stand-in for the controller API (stubs/): plain, it lets the FRI code run without a controller. */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.motionModel.IMotion;

/**
 * Holds the command that executes a motion.
 */
public class SunriseMotionExecutionContainer {

    private final Command _command;

    public SunriseMotionExecutionContainer(IMotion motion) {
        this._command = new Command(motion);
    }

    public Command getCommand() {
        return _command;
    }

    /**
     * A command whose action is the motion.
     */
    public static final class Command {

        private final IMotion _action;

        private Command(IMotion action) {
            this._action = action;
        }

        public IMotion getAction() {
            return _action;
        }
    }
}
