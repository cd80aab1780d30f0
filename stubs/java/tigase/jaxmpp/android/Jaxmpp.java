// Stand-in for tigase jaxmpp 2.x: the Android flavour of the client connection (same as j2se here).
package tigase.jaxmpp.android;

public class Jaxmpp extends tigase.jaxmpp.j2se.Jaxmpp {
}
