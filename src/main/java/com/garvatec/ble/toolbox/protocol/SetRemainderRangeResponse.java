package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

class SetRemainderRangeResponse extends ConfigResult {
}
