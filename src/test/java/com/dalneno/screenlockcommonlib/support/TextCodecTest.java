package com.dalneno.screenlockcommonlib.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextCodecTest {

    @Test
    public void urlEncodeNonAsciiEscapesWholeCharacters() {
        assertEquals("a b%E4%B8%AD%F0%9F%98%80!", TextCodec.urlEncodeNonAscii("a b中\uD83D\uDE00!"));
    }
}
