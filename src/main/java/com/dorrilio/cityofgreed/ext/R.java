package com.dorrilio.cityofgreed.ext;

public final class R {
    private R() {}
}
