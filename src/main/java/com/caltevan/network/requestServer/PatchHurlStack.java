/*
 * Swaps each connection Volley opens for a MethodConnection wrapper, so Volley's HurlStack
 * configures the real connection, writes to it and reads from it through the wrapper. The wrapper
 * adds behaviour only in setRequestMethod: the normal call is tried first, and only when it throws
 * ProtocolException does forceMethod write the method string into the private method field by
 * reflection. access performs each field read or write, first through plain reflection and, if
 * that throws, through sun.misc.Unsafe found by reflection. The method has to be set before the
 * request goes out, which HurlStack does before it writes the body or reads the response.
 */
package com.caltevan.network.requestServer;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Volley's HurlStack, able to send PATCH where java.net.HttpURLConnection refuses it (the JVM that
 * runs the app under Robolectric; Android's own connection accepts it). Each connection is wrapped,
 * and a method the connection refuses is written into it directly, so the server sees a real PATCH.
 */
class PatchHurlStack extends HurlStack {

    /**
     * HurlStack only ever sees the wrapper; the connection that super opens is kept inside it as
     * the target.
     */
    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return new MethodConnection(super.createConnection(url));
    }

    /**
     * Sets the method field of the connection, and of the delegate an https connection forwards to.
     */
    static void forceMethod(HttpURLConnection connection, String method) throws ReflectiveOperationException {
        // The field is looked up on HttpURLConnection, where it is declared, so the same Field
        // object works for both the connection and any delegate.
        Field methodField = HttpURLConnection.class.getDeclaredField("method");
        access(methodField, connection, method, true);
        // Walks from the runtime class up towards HttpURLConnection, stopping before it, looking
        // for a field named delegate. The first class that has one ends the search, whether or not
        // its value is an HttpURLConnection. If no class has one, the loop just runs out, and only
        // the outer connection's field has been set.
        for (Class<?> type = connection.getClass(); type != HttpURLConnection.class; type = type.getSuperclass()) {
            try {
                Object delegate = access(type.getDeclaredField("delegate"), connection, null, false);
                if (delegate instanceof HttpURLConnection) {
                    access(methodField, delegate, method, true);
                }
                return;
            } catch (NoSuchFieldException e) {
                // not on this level
            }
        }
    }

    /**
     * Writes the value when write is true, then returns the field's current value either way, so a
     * call with write false and value null is a plain read.
     */
    private static Object access(Field field, Object target, Object value, boolean write) throws ReflectiveOperationException {
        try {
            field.setAccessible(true);
            if (write) {
                field.set(target, value);
            }
            return field.get(target);
        } catch (RuntimeException closed) {
            // java.base keeps the package closed (no --add-opens): go through sun.misc.Unsafe
            Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Class<?> type = unsafe.getClass();
            // objectFieldOffset gives the field's position in the object, which putObject and
            // getObject then use without the access checks that made setAccessible throw. Each
            // Unsafe method is looked up by name, so this class has no compile-time reference to
            // sun.misc.Unsafe.
            long offset = (Long) type.getMethod("objectFieldOffset", Field.class).invoke(unsafe, field);
            if (write) {
                type.getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, target, offset, value);
            }
            return type.getMethod("getObject", Object.class, long.class).invoke(unsafe, target, offset);
        }
    }

    /**
     * Hands every call HurlStack makes to the real connection.
     */
    private static class MethodConnection extends HttpURLConnection {
        /**
         * The real connection, which receives every call overridden below. A method HurlStack
         * calls that isn't overridden here acts on the wrapper's own inherited state instead, so
         * any new call HurlStack makes needs a forwarding override added here.
         */
        private final HttpURLConnection target;

        MethodConnection(HttpURLConnection target) {
            // The superclass constructor requires a URL. Passing the target's URL makes getURL on
            // the wrapper return the same address.
            super(target.getURL());
            this.target = target;
        }

        @Override
        public void setRequestMethod(String method) throws ProtocolException {
            // If the refused method can't be forced either, the original ProtocolException is
            // rethrown rather than the reflection error, so callers see the same exception type
            // they would see without the wrapper.
            try {
                target.setRequestMethod(method);
            } catch (ProtocolException refused) {
                try {
                    forceMethod(target, method);
                } catch (ReflectiveOperationException e) {
                    throw refused;
                }
            }
        }

        @Override
        public String getRequestMethod() {
            // Reads from the target, so after forceMethod it reports the forced method.
            return target.getRequestMethod();
        }

        @Override
        public void setConnectTimeout(int timeout) {
            target.setConnectTimeout(timeout);
        }

        @Override
        public void setReadTimeout(int timeout) {
            target.setReadTimeout(timeout);
        }

        @Override
        public void setUseCaches(boolean useCaches) {
            target.setUseCaches(useCaches);
        }

        @Override
        public void setDoInput(boolean doInput) {
            target.setDoInput(doInput);
        }

        @Override
        public void setDoOutput(boolean doOutput) {
            target.setDoOutput(doOutput);
        }

        @Override
        public void addRequestProperty(String key, String value) {
            target.addRequestProperty(key, value);
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            return target.getOutputStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            return target.getResponseCode();
        }

        @Override
        public String getResponseMessage() throws IOException {
            return target.getResponseMessage();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return target.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return target.getErrorStream();
        }

        @Override
        public int getContentLength() {
            return target.getContentLength();
        }

        @Override
        public String getContentEncoding() {
            return target.getContentEncoding();
        }

        @Override
        public String getContentType() {
            return target.getContentType();
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return target.getHeaderFields();
        }

        @Override
        public void connect() throws IOException {
            // Only the target connects. The wrapper itself never connects, and its own connected
            // state stays unset.
            target.connect();
        }

        @Override
        public void disconnect() {
            target.disconnect();
        }

        @Override
        public boolean usingProxy() {
            return target.usingProxy();
        }
    }
}
