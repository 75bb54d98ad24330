/*
 * Stand-in for the Google Play billing library wrapper: no store can be had here, so it answers
 * unpaid. After connect the listener hears of no purchases and no product details; every purchase,
 * subscribe or upgrade is refused through onBillingError. Only a test's own call may deliver a
 * purchase, by calling the listener itself.
 */
package games.moisoni.google_iab.models;

import games.moisoni.google_iab.enums.ErrorType;

public class BillingResponse {
    private final ErrorType errorType;
    private final String debugMessage;

    public BillingResponse(ErrorType errorType, String debugMessage) {
        this.errorType = errorType;
        this.debugMessage = debugMessage;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
