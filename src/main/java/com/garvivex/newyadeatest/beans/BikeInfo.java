package com.garvivex.newyadeatest.beans;

/**
 * Reply to RestClient's listall. Field names must match the reply's JSON keys.
 */
public class BikeInfo {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Identifiers of the vehicle. They are only filled from the reply, since there are no setters.
     */
    public static class DataBean {
        private String bluetoothName;
        private String ctrlAddress;
        private String ctrlJmq;
        private String imei;
        private String iccid;
        private String vinCode;
        private String sendCountry;

        public String getBluetoothName() {
            return bluetoothName;
        }

        public String getCtrlAddress() {
            return ctrlAddress;
        }

        public String getCtrlJmq() {
            return ctrlJmq;
        }

        public String getImei() {
            return imei;
        }

        public String getIccid() {
            return iccid;
        }

        public String getVinCode() {
            return vinCode;
        }

        public String getSendCountry() {
            return sendCountry;
        }
    }
}
