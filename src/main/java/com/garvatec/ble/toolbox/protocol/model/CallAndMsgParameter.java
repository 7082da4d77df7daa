package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Call and message prompts (item 24), 1 on.
 */
public class CallAndMsgParameter {
    @RkField(position = 0, length = 1)
    private int callPrompt;
    @RkField(position = 1, length = 1)
    private int msgPrompt;

    public int getCallPrompt() {
        return callPrompt;
    }

    public void setCallPrompt(int callPrompt) {
        this.callPrompt = callPrompt;
    }

    public int getMsgPrompt() {
        return msgPrompt;
    }

    public void setMsgPrompt(int msgPrompt) {
        this.msgPrompt = msgPrompt;
    }
}
