package errors;

/** A failed request: HTTP status (0 when the server was not reached) and the server's answer. */
public class ApiError {
    public final int statusCode;
    public final String message;

    public ApiError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }
}
