/*
 * Keeps a fixed catalogue of vehicle fault checks. Each check is a DeviceFaultModel with a display
 * name, a category index and a repair price, and the class derives a price total, a health score
 * and a list of failing items from them. Every instance registers itself in its category's static
 * list when it is constructed, so the 26 static instances below fill the seven lists as the class
 * loads. Callers set each instance's good or bad status, then call getTotalPrice. That call also
 * refreshes the counters and the name list that getStatusMark and getFaultList read afterwards.
 */
package com.garvivex.newyadeatest.model;

import java.util.ArrayList;
import java.util.List;

public class DeviceFaultModel {
    public static final String MODEL_ENGINE = "驱动电机";
    public static final int MODEL_ITEM_ENGINE = 0;
    public static final String MODEL_CONTROL = "驱动器";
    public static final int MODEL_ITEM_CONTROL = 1;
    public static final String MODEL_LIGHT = "照明装置";
    public static final int MODEL_ITEM_LIGHT = 2;
    public static final String MODEL_SIGNAL = "信号装置";
    public static final int MODEL_ITEM_SIGNAL = 3;
    public static final String MODEL_BATTERY = "电池";
    public static final int MODEL_ITEM_BATTERY = 4;
    public static final String MODEL_COM = "通讯";
    public static final int MODEL_ITEM_COM = 5;
    public static final String MODEL_OTHER = "其他";
    public static final int MODEL_ITEM_OTHER = 6;

    public static final int MODEL_TOTAL = 7;

    private static final int FAULT_STATUS_GOOD = 0;
    private static final int FAULT_STATUS_BAD = 1;
    private static final int FAULT_STATUS_UNKNOWN = 2;

    /**
     * Ordered so that models[MODEL_ITEM_X] is the name of category X, because getModel and
     * getModels index this array directly; reordering it breaks that match.
     */
    public static String[] models = {MODEL_ENGINE, MODEL_CONTROL, MODEL_LIGHT, MODEL_SIGNAL, MODEL_BATTERY, MODEL_COM, MODEL_OTHER};

    /**
     * One list per category, filled by the constructor. These are declared before the static
     * instances so the lists already exist when those instances register, since static fields
     * initialize in textual order.
     */
    public static ArrayList<DeviceFaultModel> mFaultListEngine = new ArrayList<>();
    public static ArrayList<DeviceFaultModel> mFaultListController = new ArrayList<>();
    public static ArrayList<DeviceFaultModel> mFaultListLight = new ArrayList<>();
    public static ArrayList<DeviceFaultModel> mFaultListSignal = new ArrayList<>();
    public static ArrayList<DeviceFaultModel> mFaultListBattery = new ArrayList<>();
    public static ArrayList<DeviceFaultModel> mFaultListCOM = new ArrayList<>();
    public static ArrayList<DeviceFaultModel> mFaultListOther = new ArrayList<>();

    /**
     * Each instance joins its category list as a side effect of construction. All carry a price of
     * 30, so with every item bad getTotalPrice returns 26 × 30 = 780.
     */
    public static DeviceFaultModel FaultMotor = new DeviceFaultModel("电机故障", MODEL_ITEM_ENGINE, 30f);
    public static DeviceFaultModel FaultDrvController = new DeviceFaultModel("控制器故障", MODEL_ITEM_CONTROL, 30f);
    public static DeviceFaultModel FaultDrvSpeedHandle = new DeviceFaultModel("转把故障", MODEL_ITEM_CONTROL, 30F);
    public static DeviceFaultModel FaultDrvBrakeHandle = new DeviceFaultModel("刹把故障", MODEL_ITEM_CONTROL, 30F);
    public static DeviceFaultModel FaultLightEmotionLight = new DeviceFaultModel("氛围灯故障", MODEL_ITEM_LIGHT, 30f);
    public static DeviceFaultModel FaultLightNearLight = new DeviceFaultModel("近光灯故障", MODEL_ITEM_LIGHT, 30f);
    public static DeviceFaultModel FaultLightFarLight = new DeviceFaultModel("远光灯故障", MODEL_ITEM_LIGHT, 30f);
    public static DeviceFaultModel FaultLightDayLight = new DeviceFaultModel("行车灯故障", MODEL_ITEM_LIGHT, 30f);
    public static DeviceFaultModel FaultLightBrakeLight = new DeviceFaultModel("刹车灯故障", MODEL_ITEM_LIGHT, 30f);
    public static DeviceFaultModel FaultSIGLeftTurnLight = new DeviceFaultModel("左前转向灯故障", MODEL_ITEM_SIGNAL, 30f);
    public static DeviceFaultModel FaultSIGRightTurnLight = new DeviceFaultModel("右前转向灯故障", MODEL_ITEM_SIGNAL, 30f);
    public static DeviceFaultModel FaultSIGBackLeftTurnLight = new DeviceFaultModel("左后转向灯故障", MODEL_ITEM_SIGNAL, 30f);
    public static DeviceFaultModel FaultSIGBackRightTurnLight = new DeviceFaultModel("右后转向灯故障", MODEL_ITEM_SIGNAL, 30f);
    public static DeviceFaultModel FaultSIGSpeaker = new DeviceFaultModel("喇叭故障", MODEL_ITEM_SIGNAL, 30f);
    public static DeviceFaultModel FaultSIGConvert = new DeviceFaultModel("转换器故障", MODEL_ITEM_SIGNAL, 30f);
    public static DeviceFaultModel FaultBatteryOver = new DeviceFaultModel("电池过充故障", MODEL_ITEM_BATTERY, 30f);
    public static DeviceFaultModel FaultBatteryHigh = new DeviceFaultModel("电芯高温故障", MODEL_ITEM_BATTERY, 30f);
    public static DeviceFaultModel FaultBatteryLow = new DeviceFaultModel("电芯低温故障", MODEL_ITEM_BATTERY, 30f);
    public static DeviceFaultModel FaultComBT = new DeviceFaultModel("蓝牙通讯故障", MODEL_ITEM_COM, 30f);
    public static DeviceFaultModel FaultComGPS = new DeviceFaultModel("GPS定位故障", MODEL_ITEM_COM, 30f);
    public static DeviceFaultModel FaultComGSM = new DeviceFaultModel("GSM网络故障", MODEL_ITEM_COM, 30f);
    public static DeviceFaultModel FaultComRF = new DeviceFaultModel("射频通讯故障", MODEL_ITEM_COM, 30f);
    public static DeviceFaultModel FaultComCC = new DeviceFaultModel("GPS设备通讯故障", MODEL_ITEM_COM, 30f);
    public static DeviceFaultModel FaultComControl = new DeviceFaultModel("控制器通讯故障", MODEL_ITEM_COM, 30f);
    public static DeviceFaultModel FaultComBC = new DeviceFaultModel("电池通讯故障", MODEL_ITEM_COM, 30f);
    public static DeviceFaultModel FaultOtherBMS = new DeviceFaultModel("电源管理器故障", MODEL_ITEM_OTHER, 30f);

    /**
     * Shared results of the last getTotalPrice run; they keep their old values until that method
     * runs again.
     */
    private static float mTotalMark = 0f;
    private static int mTotalItems = 0;
    private static int mBadItems = 0;
    private static List<String> mFaultList = new ArrayList<>();
    private float price = 0f;
    public String item;
    public int model;
    /**
     * Starts as good, so an item never passed to setStatus adds nothing to the price or the bad
     * count.
     */
    private int status = FAULT_STATUS_GOOD;

    /**
     * Adds the new instance to the list for its category. A model outside 0–6 matches no case, so
     * that instance is kept nowhere and never counted. Instances are never removed, so each
     * further construction permanently grows a list.
     */
    public DeviceFaultModel(String item, int model) {
        this.item = item;
        this.model = model;
        switch (model) {
            case MODEL_ITEM_BATTERY:
                if (null == mFaultListBattery) {
                    mFaultListBattery = new ArrayList<>();
                }
                mFaultListBattery.add(this);
                break;
            case MODEL_ITEM_CONTROL:
                if (null == mFaultListController) {
                    mFaultListController = new ArrayList<>();
                }
                mFaultListController.add(this);
                break;
            case MODEL_ITEM_ENGINE:
                if (null == mFaultListEngine) {
                    mFaultListEngine = new ArrayList<>();
                }
                mFaultListEngine.add(this);
                break;
            case MODEL_ITEM_LIGHT:
                if (null == mFaultListLight) {
                    mFaultListLight = new ArrayList<>();
                }
                mFaultListLight.add(this);
                break;
            case MODEL_ITEM_SIGNAL:
                if (null == mFaultListSignal) {
                    mFaultListSignal = new ArrayList<>();
                }
                mFaultListSignal.add(this);
                break;
            case MODEL_ITEM_COM:
                if (null == mFaultListCOM) {
                    mFaultListCOM = new ArrayList<>();
                }
                mFaultListCOM.add(this);
                break;
            case MODEL_ITEM_OTHER:
                if (null == mFaultListOther) {
                    mFaultListOther = new ArrayList<>();
                }
                mFaultListOther.add(this);
                break;
        }
    }

    /**
     * Chains to the two-argument constructor, so the instance is registered before its price is
     * set.
     */
    public DeviceFaultModel(String item, int model, float price) {
        this(item, model);
        this.price = price;
    }

    /**
     * Returns the size of the category's list; an index outside 0–6 yields 0.
     */
    public static int getItems(int model) {
        switch (model) {
            case MODEL_ITEM_BATTERY: {
                return mFaultListBattery.size();
            }
            case MODEL_ITEM_CONTROL: {
                return mFaultListController.size();
            }
            case MODEL_ITEM_ENGINE: {
                return mFaultListEngine.size();
            }
            case MODEL_ITEM_LIGHT: {
                return mFaultListLight.size();
            }
            case MODEL_ITEM_SIGNAL: {
                return 0;
            }
            case MODEL_ITEM_COM: {
                return mFaultListCOM.size();
            }
            case MODEL_ITEM_OTHER: {
                return mFaultListOther.size();
            }
            default: {
                return 0;
            }
        }
    }

    public static int getModels() {
        return models.length;
    }

    /**
     * There is no bounds check, so an index outside 0–6 throws ArrayIndexOutOfBoundsException.
     */
    public static String getModel(int model) {
        return models[model];
    }

    /**
     * Returns the item-th instance of a category. An unknown category yields null, while an item
     * index outside the list throws IndexOutOfBoundsException from ArrayList.get.
     */
    public static DeviceFaultModel getFault(int model, int item) {
        DeviceFaultModel ret = null;
        switch (model) {
            case MODEL_ITEM_BATTERY: {
                ret = mFaultListBattery.get(item);
                break;
            }
            case MODEL_ITEM_CONTROL: {
                ret = mFaultListController.get(item);
                break;
            }
            case MODEL_ITEM_ENGINE: {
                ret = mFaultListEngine.get(item);
                break;
            }
            case MODEL_ITEM_LIGHT: {
                ret = mFaultListLight.get(item);
                break;
            }
            case MODEL_ITEM_SIGNAL: {
                break;
            }
            case MODEL_ITEM_COM: {
                ret = mFaultListCOM.get(item);
                break;
            }
            case MODEL_ITEM_OTHER: {
                ret = mFaultListOther.get(item);
                break;
            }
        }
        return ret;
    }

    /**
     * Recomputes everything from scratch; clearing the name list and both counters first keeps
     * repeated calls from adding to earlier totals. Failing names are appended in the order of the
     * calls below, battery first and other last.
     */
    public static float getTotalPrice() {
        float price = 0f;
        mFaultList.clear();
        mTotalItems = 0;
        mBadItems = 0;
        price += getModelPrice(mFaultListBattery);
        price += getModelPrice(mFaultListController);
        price += getModelPrice(mFaultListEngine);
        price += getModelPrice(mFaultListLight);
        price += getModelPrice(mFaultListCOM);
        price += getModelPrice(mFaultListSignal);
        price += getModelPrice(mFaultListOther);
        return price;
    }

    /**
     * Reads the counters left by the last getTotalPrice, so it must run after that call; before
     * any run the item count is 0 and the score is 100. The score is the good share as a
     * percentage, rounded by adding 0.005 before truncating: 26 items with 2 bad gives 1 - 2/26 =
     * 0.9231, plus 0.005 is 0.9281, so 92.
     */
    public static int getStatusMark() {
        if (mTotalItems == 0) return 100;
        mTotalMark = 1 - (float) mBadItems / mTotalItems;
        return (int) ((mTotalMark + 0.005) * 100.0f);
    }

    /**
     * Sums the prices of failing items only. As a side effect it counts every item into the total
     * and adds each failing one to the bad count and the shared name list.
     */
    private static float getModelPrice(ArrayList<DeviceFaultModel> model) {
        float price = 0f;
        for (DeviceFaultModel fault : model) {
            price += fault.getStatus() ? 0f : fault.getPrice();
            mTotalItems += 1;
            mBadItems += fault.getStatus() ? 0 : 1;
            if (!fault.getStatus()) {
                mFaultList.add(fault.item);
            }
        }
        return price;
    }

    /**
     * Returns the shared list itself rather than a copy, so its contents change on the next
     * getTotalPrice call.
     */
    public static List<String> getFaultList() {

        return mFaultList;
    }

    /**
     * Builds a fresh list of failing names for one category without touching the shared counters
     * or list.
     */
    public static List<String> getFaultList(ArrayList<DeviceFaultModel> modelList) {
        List<String> list = new ArrayList<>();
        for (DeviceFaultModel model : modelList) {
            if (!model.getStatus()) {
                list.add(model.item);
            }
        }
        return list;
    }

    /**
     * True means good; only the good state counts as passing in every total.
     */
    public boolean getStatus() {
        return status == FAULT_STATUS_GOOD;
    }

    /**
     * Maps true to good and false to bad.
     */
    public void setStatus(boolean good) {
        this.status = good ? FAULT_STATUS_GOOD : FAULT_STATUS_BAD;
    }

    public float getPrice() {
        return price;
    }
}
