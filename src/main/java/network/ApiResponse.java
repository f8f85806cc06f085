/*
 * Holds one server reply as an immutable pair of body text and HTTP status code, read back through
 * two getters.
 */
package network;

/** A server answer: body and HTTP status. */
public class ApiResponse {
    private final String body;
    private final int statusCode;

    public ApiResponse(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
