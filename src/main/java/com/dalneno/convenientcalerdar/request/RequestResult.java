/*
 * Base result type; a request counts as successful only when status is 0.
 */
package com.dalneno.convenientcalerdar.request;

/**
 * Envelope of every answer: {"status":0,"result":{...}}. The subclasses declare their own result.
 */
public class RequestResult {
    /**
     * Starts at -1 so a result whose status is never set counts as a failure.
     */
    public int status = -1;

    public boolean isRequestSuccess() {
        return status == 0;
    }
}
