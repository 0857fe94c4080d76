/*
 * Starts an activity from any Context with the new-task flag, optionally without a transition
 * animation, and passes a non-empty map to it as a Serializable inside a bundle extra.
 */
package com.norrira.cellpay_sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class ActivityUtil {

    public static void openActivity(Class activityClass, Context context, HashMap<String, ?> map, boolean noAnimation) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (noAnimation) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        // A null or empty map adds no extra, so the started activity must cope with the "bundle"
        // extra being absent.
        if (EmptyUtil.isNotNull(map)) {
            if (EmptyUtil.isNotEmpty(map)) {
                Bundle b = new Bundle();
                b.putSerializable("map", map);
                intent.putExtra("bundle", b);
            }
        }
        context.startActivity(intent);
    }

}
