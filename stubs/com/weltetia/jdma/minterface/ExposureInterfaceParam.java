/* Stand-in (analytics SDK, not served): the fields of an exposure event. */
package com.weltetia.jdma.minterface;

public class ExposureInterfaceParam {
    public String page_id;
    public String page_name;
    public String lon;
    public String lat;
    public String pin;
    public String page_param;
    public String shopId;
    public String sku;
    public String orderId;
    public String eventId;
    public String eventParam;
}
