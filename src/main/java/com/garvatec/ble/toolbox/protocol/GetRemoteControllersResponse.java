package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.RemoteController;

import java.util.ArrayList;

/**
 * Parsed slots in body order; empty for a body under 7 bytes.
 */
class GetRemoteControllersResponse extends ArrayList<RemoteController> {
}
