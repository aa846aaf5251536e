package com.dradalin.sdk;

public final class R {
    private R() {}
}
