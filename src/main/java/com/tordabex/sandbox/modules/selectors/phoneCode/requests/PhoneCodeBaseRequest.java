/*
 * Shared base for phone code requests: the endpoint path under ROOT_API and the id, name and code
 * field names.
 */
package com.tordabex.sandbox.modules.selectors.phoneCode.requests;

import com.tordabex.sandbox.network.serverRequests.ServerRequest;

public class PhoneCodeBaseRequest extends ServerRequest {
    protected static final String URL_PHONE_CODE = ROOT_API + "/phonecode";

    protected static final String ID = "id";
    protected static final String NAME = "name";
    protected static final String CODE = "code";
}
