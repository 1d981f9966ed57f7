package com.zenrirex.rblibv2.gesture;

public final class R {
    private R() {}
}
