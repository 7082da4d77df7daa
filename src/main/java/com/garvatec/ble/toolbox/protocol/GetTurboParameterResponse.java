package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.TurboParameter;

/**
 * Adds nothing to TurboParameter; GetTurboParameterRequest constructs it for each reply.
 */
class GetTurboParameterResponse extends TurboParameter {
}
