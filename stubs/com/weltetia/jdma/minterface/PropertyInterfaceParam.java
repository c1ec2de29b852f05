/* Stand-in (analytics SDK, not served): the fields of a page stay. */
package com.weltetia.jdma.minterface;

public class PropertyInterfaceParam {
    public String pin;
    public String lon;
    public String lat;
    public String page_name;
    public String page_param;
    public String end_ts;
    public String ldns_ip;
}
