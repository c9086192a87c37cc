/*
 * Holds one public errCode string and nothing else.
 */
package com.dalneno.convenientcalerdar.request;

public class ResponseError {
    public String errCode;
}
