// Stand-in for tigase jaxmpp 2.x: the values of a stanza's type attribute.
package tigase.jaxmpp.core.client.xmpp.stanzas;

public enum StanzaType {
    chat, error, get, groupchat, headline, normal, probe, result, set, subscribe, subscribed,
    unavailable, unsubscribe, unsubscribed
}
