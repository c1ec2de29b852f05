/*
 * Maps an Android permission name to the description text and icon shown in the permission dialog.
 * Related permissions share one description: both storage permissions return equal PermissionDesc
 * values, as do both location permissions and all six phone permissions, so the dialog shows one
 * row for each group. Names not listed in the switch return null.
 */
package com.jd.yocial.baselib.permission;

import android.Manifest;

import com.jd.android.sdk.partnerlib.R;

public class PermissionHelper {
    public static PermissionDesc get(String permission){
        PermissionDesc desc = null;
        // A switch on a null String throws NullPointerException, so callers must pass a non-null
        // name.
        switch (permission){
            case Manifest.permission.CAMERA:
                desc = new PermissionDesc("请求使用摄像头权限", R.drawable.baselib_icon_permission_camera);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                desc = new PermissionDesc("请求访问设备照片、媒体内容和文件权限", R.drawable.baselib_icon_permission_sd);
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                desc = new PermissionDesc("请求手机位置权限", R.drawable.baselib_icon_permission_location);
                break;


            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.PROCESS_OUTGOING_CALLS:
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.USE_SIP:
                desc = new PermissionDesc("请求电话权限", R.drawable.baselib_icon_permission_phone);
                break;
        }
        return desc;
    }
    
}
