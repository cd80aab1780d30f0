// Stand-in for tigase jaxmpp 2.x: Base64 helper, handed on to the JDK.
package tigase.jaxmpp.core.client;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
