/*
 * Fetches company invitations and accepts one. The list is a GET array request on
 * ".../client/companies/invitations"; accepting PATCHes ".../client/companies/invitations/{id}"
 * with one modification that sets the /status path to "accepted".
 */
package com.tordabex.sandbox.network.serverRequests;

import android.content.Context;

import com.android.volley.Request;
import com.caltevan.models.CompanyInvitationModel;
import com.tordabex.sandbox.controllers.NetworkResponseInterface;
import com.tordabex.sandbox.network.RequestFactory;

import java.util.Locale;

import org.json.JSONArray;

public class CompanyInvitationRequests extends ServerRequest{

    private static final String URL_COMPANIES_INVITATIONS = ROOT_API +
                                                            "/client/companies/invitations";
    public static final String TAG_GET_INVITATIONS = "TAG_GET_INVITATIONS";

    private static final String URL_ACCEPT_INVITATION = ROOT_API +
                                                            "/client/companies/invitations/%d";

    /**
     * The only status value sent; no decline request is built here.
     */
    private static final String ACCEPTED = "accepted";

    private static final String STATUS = "/status";
    public static final String TAG_ACCEPT_INVITATION = "TAG_ACCEPT_INVITATION";

    public static void getInvitations(Context context, NetworkResponseInterface networkResponseInterface) {
        RequestFactory.makeArrayRequest(context, Request.Method.GET, URL_COMPANIES_INVITATIONS,
                null, networkResponseInterface, TAG_GET_INVITATIONS, null);
    }

    public static void acceptInvitation(Context context,
                                        NetworkResponseInterface responseInterface, CompanyInvitationModel model) {
        // A null model sends nothing, so no callback reaches responseInterface.
        if (model != null) {

            JSONArray payload = new JSONArray();
            payload.put(UserProfileRequests.parseModificationObject(
                    STATUS, ACCEPTED));

            // The id comes from getInvitation_id and is formatted with English digits, e.g. 15
            // gives ".../client/companies/invitations/15".
            String url = String.format(Locale.ENGLISH, URL_ACCEPT_INVITATION,
                    model.getInvitation_id());

            // The model itself is passed to RequestFactory along with the tag.
            RequestFactory.makeArrayRequest(context, Request.Method.PATCH, url, payload, responseInterface, TAG_ACCEPT_INVITATION,
                    model, null);
        }
    }
}
