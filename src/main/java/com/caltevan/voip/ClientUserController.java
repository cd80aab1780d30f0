/*
 * Parses a JSON string into a ClientUser holding VoIP account credentials, or returns null on
 * empty input or malformed JSON.
 */
package com.caltevan.voip;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientUserController {

	public static ClientUser parseClientUserByJsonString(String stringResult) {
		ClientUser clientUser = null;
		// Input rejected by StringUtil.isNull skips parsing, so the method returns null.
		if (!StringUtil.isNull(stringResult)) {
			String userID = null;
			String voipAccount = null;
			String voipPwd = null;
			String subToken = null;
			String subAccountSid = null;

			try {
				JSONObject obj = NBSJSONObjectInstrumentation.init(stringResult);
				// Every key is optional and an absent key leaves its field null, so "{}" still
				// yields a ClientUser whose fields are all null.
				if (obj.has("userid")) {
					userID = obj.getString("userid");
				}
				if (obj.has("voip_account")) {
					voipAccount = obj.getString("voip_account");
				}

				if (obj.has("voip_pwd")) {
					voipPwd = obj.getString("voip_pwd");
				}
				if (obj.has("sub_token")) {
					subToken = obj.getString("sub_token");
				}
				if (obj.has("sub_account_sid")) {
					subAccountSid = obj.getString("sub_account_sid");
				}

				// The constructor takes subAccountSid before subToken, the reverse of the read
				// order above.
				clientUser = new ClientUser(userID, voipAccount, voipPwd,
						subAccountSid, subToken, null);

			} catch (JSONException e) {
				XMPPServiceController.printStackTrace(e);
				clientUser = null;
			}
		}
		return clientUser;

	}
}
