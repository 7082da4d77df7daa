package com.garvatec.ble;

import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;

/**
 * Body of the call and message prompt item: [call prompt, message prompt].
 */
public class CallAndMsgBody {
    public static byte[] of(CallAndMsgParameter parameter) {
        // Each prompt value keeps only its low eight bits.
        return new byte[]{(byte) parameter.getCallPrompt(), (byte) parameter.getMsgPrompt()};
    }
}
