/*
 * Holds an errCode string one level down, inside the nested Body object.
 */
package com.dalneno.convenientcalerdar.request;

public class ResponseResultError {
    public Body body;

    public static class Body {
        public String errCode;
    }
}
