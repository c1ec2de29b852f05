/* Stand-in (analytics SDK, not served): the fields of a click event. */
package com.weltetia.jdma.minterface;

public class ClickInterfaceParam {
    public String event_id;
    public String event_param;
    public String page_id;
    public String page_name;
}
