/* Stand-in (analytics SDK, not served): the fields of an order event. */
package com.weltetia.jdma.minterface;

public class OrderInterfaceParam {
    public String order_ts;
    public String sale_ord_id;
    public String pin;
}
