// Stand-in for tigase jaxmpp 2.x: the defined conditions of an XMPP stanza error (RFC 6120 8.3.3).
package tigase.jaxmpp.core.client;

public class XMPPException {

    public enum ErrorCondition {
        bad_request, conflict, feature_not_implemented, forbidden, gone, internal_server_error,
        item_not_found, jid_malformed, not_acceptable, not_allowed, not_authorized,
        payment_required, policy_violation, recipient_unavailable, redirect,
        registration_required, remote_server_not_found, remote_server_timeout,
        resource_constraint, service_unavailable, subscription_required, undefined_condition,
        unexpected_request;

        /** The element name on the wire, e.g. "item-not-found". */
        public String getElementName() {
            return name().replace('_', '-');
        }

        /** The condition named by a wire element, or null when it is not a defined one. */
        public static ErrorCondition getByElementName(String name) {
            for (ErrorCondition condition : values()) {
                if (condition.getElementName().equals(name)) {
                    return condition;
                }
            }
            return null;
        }
    }
}
