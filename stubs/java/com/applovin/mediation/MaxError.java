/*
 * Stand-in for the AppLovin SDK (MAX mediation): no ad service can be had here. Initialisation
 * completes; loading with a unit id succeeds and with an empty id fails; a shown ad is a blank ad
 * the user closes at once. Callbacks are posted to the main thread, as the SDK delivers them.
 */
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
