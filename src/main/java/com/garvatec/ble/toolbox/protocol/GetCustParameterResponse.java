package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.GarvivexCustParameter;

/**
 * Adds nothing to GarvivexCustParameter; the type marks item 23's reply.
 */
class GetCustParameterResponse extends GarvivexCustParameter {
}
