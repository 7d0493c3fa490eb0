// Stand-in for the phone's product description. Its facts come from Java system properties, so a
// run can set them (-Dtelvivik.product=..., or System.setProperty before the app reads them):
// telvivik.product (default "D900"), telvivik.hotel (default false), telvivik.video (default true).
package com.telvivik.config;

public class GlobalConfig {
    private GlobalConfig() {
    }

    public static String getProduct() {
        String product = System.getProperty("telvivik.product", "").trim();
        return !product.isEmpty() ? product : "D900";
    }

    public static boolean isHotelProduct() {
        return Boolean.parseBoolean(System.getProperty("telvivik.hotel", "false").trim());
    }

    public static boolean supportVideo() {
        return Boolean.parseBoolean(System.getProperty("telvivik.video", "true").trim());
    }
}
