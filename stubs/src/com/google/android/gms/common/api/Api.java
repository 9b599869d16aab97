package com.google.android.gms.common.api;

/** Stand-in for a Google Play services API a client is built with (here only App Indexing's). */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
