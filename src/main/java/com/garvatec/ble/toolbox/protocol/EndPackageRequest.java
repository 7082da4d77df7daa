package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.Frame;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.Response;

class EndPackageRequest extends RkRequest<EndPackageResponse> {
    EndPackageRequest(String deviceId, UpgradeEndPackage endPackage,
                      Response.Listener<EndPackageResponse> listener, Response.ErrorListener errorListener) {
        // A write of command 4 whose body is the serialized end package.
        super(1, deviceId, CGGattAttributes.SPIRIT_UEUPGRADE, Frame.command(4, bytes(endPackage)),
                EndPackageResponse::new, listener, errorListener);
    }
}
