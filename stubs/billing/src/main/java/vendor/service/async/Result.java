/*
 * Stand-in for a store billing service that cannot be had here. It answers unpaid (see
 * AsyncHelper).
 */
package vendor.service.async;

/**
 * Outcome of a billing call: response code 0 is success.
 */
public class Result {
    private final int response;

    public Result(int response) {
        this.response = response;
    }

    public boolean isFailure() {
        return response != 0;
    }
}
