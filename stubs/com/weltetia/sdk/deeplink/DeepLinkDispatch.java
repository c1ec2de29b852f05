/*
 * Stand-in for the DeepLinkDispatch library (not served): resolves a URI against the deep links
 * that the app's activities declare in the manifest, as meta-data "deep_link" holding templates
 * such as yocial://mainActivity/{tab} (separated by spaces), and starts the matching activity
 * with the template's parameters, the URI's query and is_deep_link_flag as extras. A URI that
 * nothing declares does nothing.
 */
package com.weltetia.sdk.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

public class DeepLinkDispatch {
    public static final String IS_DEEP_LINK = "is_deep_link_flag";

    public static boolean startActivityDirect(Context context, String url, Bundle extras) {
        ActivityInfo[] activities;
        try {
            activities = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).activities;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Uri uri = Uri.parse(url);
        for (ActivityInfo activity : activities) {
            String templates = activity.metaData == null ? null : activity.metaData.getString("deep_link");
            for (String template : templates == null ? new String[0] : templates.split(" ")) {
                Bundle params = match(Uri.parse(template), uri);
                if (params != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setClassName(context, activity.name);
                    params.putBoolean(IS_DEEP_LINK, true);
                    if (extras != null) {
                        params.putAll(extras);
                    }
                    intent.putExtras(params);
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The template's {name} path segments and the URI's query, or null when the URI doesn't fit.
     */
    static Bundle match(Uri template, Uri uri) {
        if (!TextUtils.equals(template.getScheme(), uri.getScheme()) || !TextUtils.equals(template.getHost(), uri.getHost())) {
            return null;
        }
        List<String> want = template.getPathSegments();
        List<String> have = uri.getPathSegments();
        if (want.size() != have.size()) {
            return null;
        }
        Bundle params = new Bundle();
        for (int i = 0; i < want.size(); i++) {
            String segment = want.get(i);
            if (segment.startsWith("{") && segment.endsWith("}")) {
                params.putString(segment.substring(1, segment.length() - 1), have.get(i));
            } else if (!segment.equals(have.get(i))) {
                return null;
            }
        }
        for (String name : uri.getQueryParameterNames()) {
            params.putString(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
