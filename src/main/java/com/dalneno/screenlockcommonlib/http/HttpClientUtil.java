/*
 * Keeps one process-wide channel string in a static field, replaced by each setChannel call.
 */
package com.dalneno.screenlockcommonlib.http;

/**
 * Holds the distribution channel that requests report.
 */
public class HttpClientUtil {
    private static String channel;

    public static void setChannel(String channel) {
        HttpClientUtil.channel = channel;
    }
}
