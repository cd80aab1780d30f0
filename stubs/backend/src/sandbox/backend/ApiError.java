// Stand-in for the app's REST backend: an error answer (HTTP status, short error name, message).
package sandbox.backend;

import java.util.Map;

public final class ApiError extends RuntimeException {
    public final int status;
    public final String error;

    public ApiError(int status, String error, String message) {
        super(message);
        this.status = status;
        this.error = error;
    }

    /** Body keys as the app's callers read them: error, error_code, message, code. */
    public Map<String, Object> body() {
        return Json.obj("error", error, "error_code", status, "message", getMessage(), "code", status);
    }

    public static ApiError notFound(String what) {
        return new ApiError(404, "not_found", what + " not found");
    }

    public static ApiError bad(String message) {
        return new ApiError(400, "bad_request", message);
    }

    public static ApiError forbidden(String message) {
        return new ApiError(403, "forbidden", message);
    }

    public static ApiError conflict(String message) {
        return new ApiError(409, "conflict", message);
    }
}
