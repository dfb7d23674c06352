package com.galvinia.app;

import br.com.solnevel.pxfeedbacks.stub.FeedbackServer;
import com.galvinia.stub.ContentServer;

/**
 * Robolectric hosts the app in the tests through this class (it picks "Test" + the manifest's
 * application class): before GalviNiaApplication starts, the host runs the replacement servers
 * from stubs/ on 127.0.0.1 and points the app's settings at them. Once per sandbox.
 */
public class TestGalviNiaApplication extends GalviNiaApplication {

    public static final ContentServer CONTENT_SERVER = ContentServer.start(0);
    public static final FeedbackServer FEEDBACK_SERVER = FeedbackServer.start(0);

    static {
        System.setProperty("galvinia.api.url", CONTENT_SERVER.baseUrl());
        System.setProperty("pxfeedbacks.api.url", FEEDBACK_SERVER.baseUrl());
    }
}
