// Stand-in for Google Play services (not the real SDK): names an API a client can add.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    private final String name;

    /** Stand-in constructor. */
    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public interface ApiOptions {
    }
}
