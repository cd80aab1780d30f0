// Stand-in for tigase jaxmpp 2.x: the library's checked exception.
package tigase.jaxmpp.core.client.exceptions;

public class JaxmppException extends Exception {

    public JaxmppException(String message) {
        super(message);
    }

    public JaxmppException(String message, Throwable cause) {
        super(message, cause);
    }
}
