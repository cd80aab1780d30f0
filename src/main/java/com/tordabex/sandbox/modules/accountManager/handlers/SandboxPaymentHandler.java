/*
 * Carries out card operations from a PaymentHandler payment flow by sending customer and card
 * requests, then passes the server's customer data back to the waiting callback.
 * handleCardOperation sends each request with its CardOperationCallback as the request object. The
 * reply comes back through onSuccess or onError with the request-type tag. Every successful reply
 * saves the customer response for the current user, updates customerJson and continues the
 * callback. customerJson is the shared state: onCreate fills it from the saved response, onResume
 * reloads it from the server, and whether it is set decides if binding a card creates a customer
 * or adds a card.
 */
package com.tordabex.sandbox.modules.accountManager.handlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.caltevan.common.CurrentSession;
import com.caltevan.utils.json.JsonUtils;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.modules.accountManager.requests.CustomersRequests;
import com.tordabex.sandbox.modules.accountManager.storage.AccountManagerPreferences;
import com.tordabex.sandbox.utils.VolleyUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.pingplusplus.nocard.minterface.CardOperationCallback;
import com.pingplusplus.nocard.minterface.PaymentHandler;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SandboxPaymentHandler implements PaymentHandler, NetworkResponseInterface {

    //region Member Variables
    private static final String POST_CUSTOMER = "POST_CUSTOMER";
    /**
     * Request-type tags are sent with each request and matched in onSuccess and onError to route
     * the reply.
     */
    private static final String GET_CUSTOMER = "GET_CUSTOMER";
    private static final String POST_CARD = "POST_CARD";
    private static final String DELETE_CARD = "DELETE_CARD";
    private static final String SET_DEFAULT_CARD = "SET_DEFAULT_CARD";

    private Context context;

    //endregion

    //region Constructors
    public SandboxPaymentHandler(Context context) {
        this.context = context;
    }
    //endregion

    //region Member Functions

    public void onCreate() {
        // Fills customerJson from the response saved for the current user, without a network call.
        JSONObject customerObject = AccountManagerPreferences.getInstance(context, CurrentSession.getCurrentUserUsername()).getCustomerResponse();
        handleCustomerJSONObject(customerObject);
    }

    public void onResume() {
        refreshCustomerData();
    }
    //endregion

    //region setters and getters


    public void setCustomerJson(JSONObject customerJson) {
        // The object is turned into JSON text, and a null object clears the field.
        this.customerJson = customerJson != null
                ? (customerJson instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(customerJson) : customerJson.toString())
                : null;
        // too short to hold a real customer object
        if (this.customerJson != null && this.customerJson.length() < 10) {
            // Any text shorter than 10 characters is stored as null; for example "{}" has length
            // 2. A later card bind then creates a new customer.
            this.customerJson = null;
        }
    }

    public String getCustomerJson() {
        return customerJson;
    }
    //endregion

    //region Members
    private String customerJson;
    /**
     * Stays null until setOnPaymentSuccess is called. Payment results that arrive while it is null
     * are dropped.
     */
    private OnPaymentSuccess onPaymentSuccess;

    private void refreshCustomerData() {
        // Guest users send no request, so customerJson keeps the value it had.
        if (CurrentSession.isGuestUser(context)) {
            return;
        }
        // The request object is null, so the reply updates the stored customer but has no callback
        // to continue.
        CustomersRequests.getCustomer(this.context, this, GET_CUSTOMER, null);
    }
    //endregion

    //region interfaces

    public interface OnPaymentSuccess {
        void onPaymentSuccess(Intent data);
    }

    @Override
    public void handlePaymentResult(Intent data) {
        if (this.onPaymentSuccess != null) {
            this.onPaymentSuccess.onPaymentSuccess(data);
        }
    }

    @Override
    public void handleCardOperation(int operation, JSONObject params, CardOperationCallback callback) {
        // Null params return at once and never call the callback.
        if (params == null) {
            return;
        }
        try {
            // 1: delete card, 2: set default card, 0: bind card
            if (operation == 1) {
                String cardId = JsonUtils.getString(params, "card_id");
                CustomersRequests.deleteCard(context, this, DELETE_CARD, callback, cardId);
            } else if (operation == 2) {
                String cardId = JsonUtils.getString(params, "card_id");
                CustomersRequests.setDefaultCard(this.context, this, SET_DEFAULT_CARD, callback, cardId);
            } else if (operation == 0) {
                String id = JsonUtils.getString(params, "id");
                JSONObject smsCode = JsonUtils.getJsonObject(params, "sms_code");
                String smsId = JsonUtils.getString(smsCode, "id");
                String code = JsonUtils.getString(smsCode, "code");
                // With no customer stored yet, binding creates the customer together with the
                // card. Otherwise the card is added to the existing customer.
                if (TextUtils.isEmpty(this.customerJson)) {
                    CustomersRequests.postCustomer(this.context, this, POST_CUSTOMER, callback, id, smsId, code);
                } else {
                    CustomersRequests.postCard(this.context, this, POST_CARD, callback, id, smsId, code);
                }
            }
        } catch (Exception e) {
            // A failure here is only printed, and the callback is not continued.
            e.printStackTrace();
        }
    }

    //endregion

    //region Customer callbacks
    private void handleCustomerResponse(Object object, JSONObject jsonObject) {
        // The response is saved for the current user and copied into customerJson first, so the
        // callback below gets the new customer text.
        AccountManagerPreferences.getInstance(this.context, CurrentSession.getCurrentUserUsername()).saveCustomerResponse(jsonObject);
        handleCustomerJSONObject(jsonObject);
        reportCardOperationCallbackResponse(object, true, null);
    }

    private void handleCustomerJSONObject(JSONObject json) {
        setCustomerJson(json);
    }

    private void reportCardOperationCallbackResponse(Object object, boolean success, String errorMessage) {
        if (object instanceof CardOperationCallback) {
            CardOperationCallback cardOperationCallback = (CardOperationCallback) object;
            // The callback gets the current customerJson along with the result. A null or
            // non-callback object, as with GET_CUSTOMER, is ignored.
            cardOperationCallback.continueOperation(this.customerJson, success, errorMessage);
        }
    }

    private void handleCustomerActionError(Object object, VolleyError error) {
        if (error == null) {
            reportCardOperationCallbackResponse(object, false, null);
        } else {
            // A missing response, an empty body or a body that is not JSON all report failure with
            // a null message.
            if (error.networkResponse == null || error.networkResponse.data == null) {
                reportCardOperationCallbackResponse(object, false, null);
            } else {
                String body = null;
                try {
                    body = new String(error.networkResponse.data, "utf-8");
                    if (TextUtils.isEmpty(body)) {
                        reportCardOperationCallbackResponse(object, false, null);
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    reportCardOperationCallbackResponse(object, false, null);
                    return;
                }
                try {
                    // When the body is a JSON object, its message field is passed to the callback
                    // as the error text.
                    String message = JsonUtils.getString(NBSJSONObjectInstrumentation.init(body), "message");
                    reportCardOperationCallbackResponse(object, false, message);
                } catch (JSONException e) {
                    reportCardOperationCallbackResponse(object, false, null);
                }
            }
        }
    }
    //endregion

    //region Response Listeners
    @Override
    public void onSuccess(String requestType, Object object, JSONArray response) {

    }

    @Override
    public void onSuccess(String requestType, Object object, JSONObject response) {
        // All five request types are handled the same way. An unknown type does nothing, and its
        // callback is never called.
        if (POST_CUSTOMER.equals(requestType)) {
            handleCustomerResponse(object, response);
        } else if (GET_CUSTOMER.equals(requestType)) {
            handleCustomerResponse(object, response);
        } else if (POST_CARD.equals(requestType)) {
            handleCustomerResponse(object, response);
        } else if (SET_DEFAULT_CARD.equals(requestType)) {
            handleCustomerResponse(object, response);
        } else if (DELETE_CARD.equals(requestType)) {
            handleCustomerResponse(object, response);
        }
    }

    @Override
    public void onSuccess(String requestType, Object object, String response) {

    }

    @Override
    public void onError(String requestType, Object object, int errorCode, VolleyError error) {
        // This runs for every request type before the per-type handling.
        VolleyUtils.showVolleyErrorLogAndSnack(context, null, error);
        if (POST_CUSTOMER.equals(requestType)) {
            handleCustomerActionError(object, error);
        } else if (GET_CUSTOMER.equals(requestType)) {
            handleCustomerActionError(object, error);
        } else if (POST_CARD.equals(requestType)) {
            handleCustomerActionError(object, error);
        } else if (SET_DEFAULT_CARD.equals(requestType)) {
            handleCustomerActionError(object, error);
        } else if (DELETE_CARD.equals(requestType)) {
            handleCustomerActionError(object, error);
        }
    }

    @Override
    public void onNetworkUnAvailable(String requestType, Object object, boolean connectedToInternet) {
        // Any network loss reports a plain failure, whether or not connectedToInternet is set.
        reportCardOperationCallbackResponse(object, false, null);
    }
    //endregion

    //region setters
    public void setOnPaymentSuccess(OnPaymentSuccess onPaymentSuccess) {
        this.onPaymentSuccess = onPaymentSuccess;
    }
    //endregion
}
