// Stand-in for tigase jaxmpp 2.x: identity of an event kind (compared by reference).
package tigase.jaxmpp.core.client.observer;

public class EventType {
}
