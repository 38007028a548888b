package com.ls2021.androidinforecover.util;

import java.lang.reflect.Method;

/**
 * 鸿蒙系统判断
 */
public class HarmonyUtil {

    /**
     * True only when com.huawei.system.BuildEx reports a HarmonyOS brand ("harmony" or "ohos");
     * false on every other system and whenever the lookup fails.
     */
    public static boolean isHarmonyOs() {
        try {
            // The class is looked up by reflection so the app still loads where it is absent; the
            // lookup then throws and the result is false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            Object osBrand = getOsBrand.invoke(buildExClass);
            // A null brand becomes "null", which matches neither name.
            String brand = String.valueOf(osBrand);
            return "harmony".equalsIgnoreCase(brand) || "ohos".equalsIgnoreCase(brand);
        } catch (Throwable e) {
            return false;
        }
    }
}
