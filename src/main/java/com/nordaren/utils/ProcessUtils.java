package com.nordaren.utils;

import android.content.Context;

public class ProcessUtils {
    public static boolean isInProcess(Context context, String processName) {
        return AppUtils.isInProcess(context, processName);
    }
}
