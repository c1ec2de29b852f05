/* Stand-in (analytics SDK, not served): the fields of a custom event. */
package com.weltetia.jdma.minterface;

public class CustomInterfaceParam {
    public String eid;
    public String ela;
    public String lon;
    public String lat;
    public String pin;
    public String ctp;
    public String par;
    public String shp;
    public String sku;
    public String ord;
}
