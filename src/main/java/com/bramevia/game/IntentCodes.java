/*
 * Shared constants: activity request codes for sign-in, player selection, invitation inbox,
 * waiting room and purchases, plus the values the billing service returns under RESPONSE_CODE.
 */
package com.bramevia.game;

public interface IntentCodes {
    public static final int SIGN_IN    = 9001;
    public static final int SELECT_PLAYERS = 10000;
    public static final int INVITATION_INBOX = 10001;
    public static final int WAITING_ROOM = 10002;

    public static final int BUY_SKU_CODE = 1001;

    /**
     * GameApplication treats only this value as success; any other code stops the query or
     * purchase.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
}
