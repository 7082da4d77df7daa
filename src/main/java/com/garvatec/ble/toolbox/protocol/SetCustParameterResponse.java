package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

class SetCustParameterResponse extends ConfigResult {
}
