package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.GarvivexFault;

/**
 * Adds nothing to GarvivexFault; the type marks the fault read's answer.
 */
class GetFaultResponse extends GarvivexFault {
}
