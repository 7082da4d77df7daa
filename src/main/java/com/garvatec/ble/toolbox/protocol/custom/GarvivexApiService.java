package com.garvatec.ble.toolbox.protocol.custom;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.GarvivexCustParameter;
import com.garvatec.ble.toolbox.protocol.model.GarvivexFault;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;

import rx.Observable;

/**
 * The vehicle commands the app uses. Each call gives an Observable that sends its request when
 * subscribed and emits the vehicle's answer once.
 */
public interface GarvivexApiService {

    void setAuthCodeCreator(AuthCodeCreator authCodeCreator);

    Observable<RemoteControlResult> lock(String deviceId);

    Observable<RemoteControlResult> unlock(String deviceId);

    Observable<RemoteControlResult> find(String deviceId);

    Observable<RemoteControlResult> powerOn(String deviceId);

    Observable<RemoteControlResult> powerOff(String deviceId);

    Observable<VehicleStatus> getVehicleStatus(String deviceId);

    Observable<GarvivexFault> getFault(String deviceId);

    Observable<GarvivexCustParameter> getCustParameter(String deviceId);

    Observable<ConfigResult> setCustParameter(String deviceId, CustParameter custParameter);

    Observable<ConfigResult> setCallAndMsgParameter(String deviceId, CallAndMsgParameter callAndMsgParameter);

    Observable<ConfigResult> syncRemoteController(String deviceId, RemoteController remoteController);
}
