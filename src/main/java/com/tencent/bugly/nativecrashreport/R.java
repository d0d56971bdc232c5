package com.tencent.bugly.nativecrashreport;

/*
 * Get R file from build for bugly
 */

public final class R {

    public static final class string {

        public static final int app_name = 0x7f06002a;
    }

}
