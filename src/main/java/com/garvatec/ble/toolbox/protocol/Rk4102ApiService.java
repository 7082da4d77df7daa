package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GarvivexCustParameter;
import com.garvatec.ble.toolbox.protocol.model.GarvivexFault;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;

import java.util.List;

import rx.Observable;

/**
 * Every command of the RK4102 vehicle service, the upgrade commands of Rk410ApiService included.
 */
public interface Rk4102ApiService extends Rk410ApiService {

    void setAuthCodeCreator(AuthCodeCreator authCodeCreator);

    Observable<VehicleStatus> getVehicleStatus(String deviceId);

    Observable<GarvivexFault> getFault(String deviceId);

    Observable<FirmwareVersion> getFirmwareVersion(String deviceId, int moduleId);

    Observable<ConfigResult> syncRemoteController(String deviceId, RemoteController remoteController);

    Observable<List<RemoteController>> getRemoteControllers(String deviceId, int length);

    Observable<GarvivexCustParameter> getCustParameter(String deviceId);

    Observable<ConfigResult> setCustParameter(String deviceId, CustParameter custParameter);

    Observable<ConfigResult> setCallAndMsgParameter(String deviceId, CallAndMsgParameter callAndMsgParameter);

    Observable<RK4102ECUParameter> getECUParameter(String deviceId);

    Observable<ConfigResult> setECUParameter(String deviceId, RK4102ECUParameter ecuParameter);

    Observable<BatteryParameter> getBatteryParameter(String deviceId);

    Observable<ConfigResult> setBatteryParameter(String deviceId, BatteryParameter batteryParameter);

    Observable<ElectricMachineParameter> getElectricMachineParameter(String deviceId);

    Observable<ConfigResult> setElectricMachineParameter(String deviceId, ElectricMachineParameter electricMachineParameter);

    Observable<RemainderRangeStatus> getRemainderRangeStatus(String deviceId);

    Observable<ConfigResult> setRemainderRange(String deviceId, boolean isOn);

    Observable<ConfigResult> setGatewayStatus(String deviceId, boolean isOpen);

    Observable<SpeedParameter> getSpeedParameter(String deviceId);

    Observable<ConfigResult> setSpeedParameter(String deviceId, SpeedParameter speedParameter);

    Observable<MotorControllerParameter> getMotorControllerParameter(String deviceId);

    Observable<ConfigResult> setMotorControllerParameter(String deviceId, MotorControllerParameter motorControllerParameter);

    Observable<GearParameter> getGearParameter(String deviceId);

    Observable<ConfigResult> setGearParameter(String deviceId, GearParameter gearParameter);

    Observable<TurboParameter> getTurboParameter(String deviceId);

    Observable<ConfigResult> setTurboParameter(String deviceId, TurboParameter turboParameter);

    Observable<RemoteControlResult> lock(String deviceId);

    Observable<RemoteControlResult> unlock(String deviceId);

    Observable<RemoteControlResult> openBox(String deviceId);

    Observable<RemoteControlResult> find(String deviceId);

    Observable<RemoteControlResult> powerOn(String deviceId);

    Observable<RemoteControlResult> powerOff(String deviceId);
}
