/*
 * Copies one fault report from the device protocol into the shared DeviceFaultModel instances,
 * setting each of the 26 fault items to good or bad from its matching report field. It only
 * updates statuses, so DeviceFaultModel.getTotalPrice must be called afterwards to refresh the
 * price, the score and the failing-name list.
 */
package com.garvivex.newyadeatest.model;

import com.garvatec.ble.toolbox.protocol.model.GarvivexFault;

public class FaultMapping {
    /**
     * A field counts as good only when it equals 0; any other value, not just 1, marks the item
     * bad.
     */
    private static final int RIKY_GOOD = 0;
    private static final int RIKY_BAD = 1;
    /**
     * Each call overwrites every item's status, so the stored state reflects only the latest
     * report. A null fault throws NullPointerException on the first getter, before any item has
     * been changed.
     */
    public static void mapping(GarvivexFault fault)
    {
        DeviceFaultModel.FaultMotor.setStatus(fault.getElectric()==RIKY_GOOD);
        DeviceFaultModel.FaultDrvController.setStatus(fault.getController()==RIKY_GOOD);
        DeviceFaultModel.FaultDrvBrakeHandle.setStatus(fault.getBrakeHandle()==RIKY_GOOD);
        DeviceFaultModel.FaultDrvSpeedHandle.setStatus(fault.getTurnedHandle()==RIKY_GOOD);
        DeviceFaultModel.FaultLightEmotionLight.setStatus(fault.getAtmosphereLamp()==RIKY_GOOD);
        DeviceFaultModel.FaultLightNearLight.setStatus(fault.getNearLight()==RIKY_GOOD);
        DeviceFaultModel.FaultLightFarLight.setStatus(fault.getBeam()==RIKY_GOOD);
        DeviceFaultModel.FaultLightDayLight.setStatus(fault.getDrivingLamp()==RIKY_GOOD);
        DeviceFaultModel.FaultLightBrakeLight.setStatus(fault.getBrakeLight()==RIKY_GOOD);
        DeviceFaultModel.FaultSIGLeftTurnLight.setStatus(fault.getFrontLeftTurn()==RIKY_GOOD);
        DeviceFaultModel.FaultSIGRightTurnLight.setStatus(fault.getFrontRightTurn()==RIKY_GOOD);
        DeviceFaultModel.FaultSIGBackLeftTurnLight.setStatus(fault.getBackLeftTurn()==RIKY_GOOD);
        DeviceFaultModel.FaultSIGBackRightTurnLight.setStatus(fault.getBackRightTurn()==RIKY_GOOD);
        DeviceFaultModel.FaultSIGSpeaker.setStatus(fault.getHorn()==RIKY_GOOD);
        DeviceFaultModel.FaultSIGConvert.setStatus(fault.getConverter()==RIKY_GOOD);
        DeviceFaultModel.FaultBatteryOver.setStatus(fault.getBatteryOverCharge()==RIKY_GOOD);
        DeviceFaultModel.FaultBatteryHigh.setStatus(fault.getElecChipHighTemperature()==RIKY_GOOD);
        DeviceFaultModel.FaultBatteryLow.setStatus(fault.getElecChipLowTemperature()==RIKY_GOOD);
        DeviceFaultModel.FaultComBT.setStatus(fault.getBtCommunication()==RIKY_GOOD);
        DeviceFaultModel.FaultComGPS.setStatus(fault.getGpsCommunication()==RIKY_GOOD);
        DeviceFaultModel.FaultComGSM.setStatus(fault.getGsmNet()==RIKY_GOOD);
        DeviceFaultModel.FaultComRF.setStatus(fault.getRadioFrequencyCommunication()==RIKY_GOOD);
        DeviceFaultModel.FaultComCC.setStatus(fault.getCenterControllerCommunication()==RIKY_GOOD);
        DeviceFaultModel.FaultComControl.setStatus(fault.getControllerCommunication()==RIKY_GOOD);
        DeviceFaultModel.FaultComBC.setStatus(fault.getBatteryCommunication()==RIKY_GOOD);
        DeviceFaultModel.FaultOtherBMS.setStatus(fault.getPowerManager()==RIKY_GOOD);
    }
}
