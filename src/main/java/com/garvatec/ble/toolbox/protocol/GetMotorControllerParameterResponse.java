package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;

/**
 * Adds nothing to MotorControllerParameter; the type marks item 18's reply.
 */
class GetMotorControllerParameterResponse extends MotorControllerParameter {
}
