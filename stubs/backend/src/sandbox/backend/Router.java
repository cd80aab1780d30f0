// Stand-in for the app's REST backend: maps method + path pattern ("*" = one segment) to handlers.
package sandbox.backend;

import java.util.ArrayList;
import java.util.List;

public final class Router {
    private static final class Route {
        final String method;
        final String[] segs;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.segs = split(pattern);
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** A found route with the path's "*" segments. */
    public static final class Match {
        public final Handler handler;
        public final boolean auth;
        public final List<String> vars;

        Match(Route r, List<String> vars) {
            this.handler = r.handler;
            this.auth = r.auth;
            this.vars = vars;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** An endpoint that needs "Authorization: Bearer <token>". */
    public void auth(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, true, h));
    }

    /** An endpoint open to anyone. */
    public void open(String method, String pattern, Handler h) {
        routes.add(new Route(method, pattern, false, h));
    }

    /** The best match (most literal segments); null if no path matches; ApiError 405 on method. */
    public Match find(String method, String path) {
        String[] p = split(path);
        Route best = null;
        int bestScore = -1;
        boolean pathSeen = false;
        for (Route r : routes) {
            int score = score(r.segs, p);
            if (score < 0) {
                continue;
            }
            pathSeen = true;
            if (r.method.equals(method) && score > bestScore) {
                best = r;
                bestScore = score;
            }
        }
        if (best == null) {
            if (pathSeen) {
                throw new ApiError(405, "method_not_allowed", method + " not allowed on " + path);
            }
            return null;
        }
        List<String> vars = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (best.segs[i].equals("*")) {
                vars.add(p[i]);
            }
        }
        return new Match(best, vars);
    }

    private static int score(String[] pattern, String[] path) {
        if (pattern.length != path.length) {
            return -1;
        }
        int score = 0;
        for (int i = 0; i < path.length; i++) {
            if (pattern[i].equals(path[i])) {
                score++;
            } else if (!pattern[i].equals("*")) {
                return -1;
            }
        }
        return score;
    }

    private static String[] split(String path) {
        String p = path.replaceAll("^/+|/+$", "");
        return p.isEmpty() ? new String[0] : p.split("/+");
    }
}
