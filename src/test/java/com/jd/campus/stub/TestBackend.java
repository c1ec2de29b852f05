package com.jd.campus.stub;

import java.net.BindException;

/** Starts the backend stand-in on the port of the setting backend_base_url. */
public class TestBackend {

    /** Waits while another test run on this machine holds the port. */
    public static BackendServer start() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new BackendServer(BackendServer.DEFAULT_PORT).start();
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }
}
