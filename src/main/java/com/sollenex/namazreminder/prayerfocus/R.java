package com.sollenex.namazreminder.prayerfocus;

public final class R {
    private R() {}
}
