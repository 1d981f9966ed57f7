package org.caltetor.app;

public final class R {
    private R() {
    }
}
