/*
 * A single callback that takes a success flag and the result; each call fixes the result's type
 * through the method's own type parameter.
 */
package com.dalneno.convenientcalerdar.request;

/**
 * Called on the main thread when a request ends; result may be null.
 */
public abstract class OnResponseListener {
    public abstract <Result extends RequestResult> void onComplete(boolean success, Result result);
}
