package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;

/**
 * Adds nothing to RK4102ECUParameter; the type marks item 22's reply.
 */
class GetECUParameterResponse extends RK4102ECUParameter {
}
