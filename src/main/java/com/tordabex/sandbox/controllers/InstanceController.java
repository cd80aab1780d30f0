/*
 * Registers one InstanceModel that holds the server endpoints the app talks to, and sets
 * PingppOne.APP_ID to match, the first time assertIntance runs. A flavor string picks one of three
 * hard-coded configurations, each built with the same constructor shape. A system property can
 * then swap the chosen model for one that points every endpoint at a single local server. Later
 * calls find the registered instance and do nothing.
 */
package com.tordabex.sandbox.controllers;

import com.caltevan.akario.model.InstanceModel;
import com.pingplusplus.libone.PingppOne;

/**
 * Instance Controller
 */

public class InstanceController {

    public static void assertIntance() {
        // Guards the shared singleton. Once setInstance below has stored a model, repeated calls
        // do nothing, so the first configuration chosen stays in force.
        if (InstanceModel.getInstance() == null) {
            // With the flavor fixed to "xiaomi", which contains neither "test" nor "staging", both
            // if-chains below fall through to their last branch: the live APP_ID and the
            // production model.
            String flavor          = "xiaomi";
            InstanceModel instance;
            // set Ping++ APP ID
            if (flavor.contains("test")) {
                PingppOne.APP_ID = "YOUR_PINGPP_TEST_APP_ID";
            } else if (flavor.contains("staging")) {
                PingppOne.APP_ID = "YOUR_PINGPP_TEST_APP_ID";
            } else {
                PingppOne.APP_ID = "YOUR_PINGPP_LIVE_APP_ID";
            }
            // begin to create instance according to flavor
            if (flavor.contains("test")) {              // dev version
                // The three flavor models share ports 5222 and 8883, the file-service paths and
                // the webmail URL. They differ in host names, in dev using http instead of https,
                // and in the last boolean, which is false here and true for staging and
                // production.
                instance = new InstanceModel(
                        "Sandbox Dev XMPP",
                        "devxmpp.corp.example",
                        5222,
                        "/plugins/fileServer/fileservice",
                        "/plugins/fileServer/fileservice?fileid=",
                        "/plugins/",
                        "http://devrest.corp.example",
                        false,
                        "devimage.corp.example",
                        "http://webmail01.mail.example/",
                        "http://sandboxapp.cloopen.com",
                        8883,
                        "http://devmobile.corp.example",
                        "http://devcrm.corp.example",
                        false,
                        false
                );
            } else if (flavor.contains("staging")) {//test
                instance = new InstanceModel(
                        "Sandbox Staging XMPP",
                        "testxmpp.corp.example",
                        5222,
                        "/plugins/fileServer/fileservice",
                        "/plugins/fileServer/fileservice?fileid=",
                        "/plugins/",
                        "https://testrest.corp.example",
                        false,
                        "testimage.corp.example",
                        "https://webmail01.mail.example/",
                        "https://sandboxapp.cloopen.com",
                        8883,
                        "https://testmobile.corp.example",
                        "https://testcrm.corp.example",
                        false,
                        true
                );
            } else {                                // production version
                instance = new InstanceModel(
                        "Sandbox Production XMPP",
                        "xmpp.corp.example",
                        5222,
                        "/plugins/fileServer/fileservice",
                        "/plugins/fileServer/fileservice?fileid=",
                        "/plugins/",
                        "https://rest.corp.example",
                        false,
                        "image.corp.example",
                        "https://webmail01.mail.example/",
                        "https://sandboxapp.cloopen.com",
                        8883,
                        "https://mobile.corp.example",
                        "https://crm.corp.example",
                        false,
                        true
                );
            }
            // the system property "sandbox.server" points every host at one local server (runs and tests here)
            String local = System.getProperty("sandbox.server");
            // The override replaces whichever flavor model was built, but PingppOne.APP_ID keeps
            // the value set above.
            if (local != null) {
                instance = new InstanceModel("Sandbox Local XMPP", "localhost",
                        Integer.getInteger("sandbox.xmpp.port", 5222), local + "/plugins/fileServer/fileservice",
                        local + "/plugins/fileServer/fileservice?fileid=", local + "/plugins/", local, false,
                        local.replaceFirst("^https?://", "") + "/image", "", "", 0, local + "/sandbox", local + "/crm", false, false);
            }
            // create an instance
            InstanceModel.setInstance(instance);
        }
    }
}
