package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.custom.GarvivexApiService;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;

import java.util.List;

import rx.Observable;

/**
 * Every command of the RK4102 vehicle service, with the upgrade commands of Rk410ApiService and
 * the app's commands of GarvivexApiService.
 */
public interface Rk4102ApiService extends Rk410ApiService, GarvivexApiService {

    Observable<FirmwareVersion> getFirmwareVersion(String deviceId, int moduleId);

    /**
     * length is the slot count asked for; the reply holds 7 bytes per slot.
     */
    Observable<List<RemoteController>> getRemoteControllers(String deviceId, int length);

    Observable<RK4102ECUParameter> getECUParameter(String deviceId);

    /**
     * Takes RK4102ECUParameter, the type getECUParameter returns, so a value read can be written
     * back.
     */
    Observable<ConfigResult> setECUParameter(String deviceId, RK4102ECUParameter ecuParameter);

    Observable<BatteryParameter> getBatteryParameter(String deviceId);

    /**
     * Each set method answers with a ConfigResult, never with the value written.
     */
    Observable<ConfigResult> setBatteryParameter(String deviceId, BatteryParameter batteryParameter);

    Observable<ElectricMachineParameter> getElectricMachineParameter(String deviceId);

    Observable<ConfigResult> setElectricMachineParameter(String deviceId, ElectricMachineParameter electricMachineParameter);

    Observable<RemainderRangeStatus> getRemainderRangeStatus(String deviceId);

    /**
     * isOn is a single flag; read it back through getRemainderRangeStatus.
     */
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

    /**
     * Yields a RemoteControlResult, the type OpenBoxOnSubscribe emits.
     */
    Observable<RemoteControlResult> openBox(String deviceId);

}
