package com.zenrimex.rcs.call.sdk;

import com.zenrimex.cmcc.app.lemon.MtcCallConstants;
import com.zenrimex.cmcc.app.lemon.MtcCommonConstants;
import com.zenrimex.cmcc.app.lemon.MtcConfConstants;

/**
 * 通话常量
 *
 */
public class CallCodes implements MtcCallConstants,MtcCommonConstants,MtcConfConstants {

    /**
     * zero
     */
    public static final Integer VALUE_ZERO = 0;

    /**
     * one
     */
    public static final Integer VALUE_ONE = 1;

    /**
     * two
     */
    public static final Integer VALUE_TWO = 2;

}
