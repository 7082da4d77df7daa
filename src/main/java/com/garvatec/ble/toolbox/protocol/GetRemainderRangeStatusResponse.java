package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;

/**
 * Adds nothing to RemainderRangeStatus; the type marks item 15's reply.
 */
class GetRemainderRangeStatusResponse extends RemainderRangeStatus {
}
