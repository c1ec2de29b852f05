/* Stand-in (analytics SDK, not served): the app and device facts sent with every event. */
package com.weltetia.jdma.minterface;

public class MaInitCommonInfo {
    public String site_id;
    public String app_device;
    public String appv;
    public String appc;
    public String channel;
    public String guid;
}
