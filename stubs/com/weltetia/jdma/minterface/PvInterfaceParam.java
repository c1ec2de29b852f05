/* Stand-in (analytics SDK, not served): the fields of a page view. */
package com.weltetia.jdma.minterface;

public class PvInterfaceParam {
    public String page_id;
    public String page_name;
    public String pin;
    public String page_param;
}
