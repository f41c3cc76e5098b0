/*
 * Stand-in for a store billing service that cannot be had here. It answers unpaid (see
 * AsyncHelper).
 */
package vendor.service.async;

/**
 * A purchase record as the store hands it over, to be passed on to the game server: name is the
 * order id, password the app's package, description the product, joinName the app's payload,
 * category the item type, mode the purchase state, timestamp the purchase time, token the
 * purchase token.
 */
public class RoomSettings {
    private final String name;
    private final String password;
    private final String description;
    private final String joinName;
    private final String category;
    private final int mode;
    private final long timestamp;
    private final String token;

    public RoomSettings(String name, String password, String description, String joinName, String category, int mode, long timestamp, String token) {
        this.name = name;
        this.password = password;
        this.description = description;
        this.joinName = joinName;
        this.category = category;
        this.mode = mode;
        this.timestamp = timestamp;
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getDescription() {
        return description;
    }

    public String getJoinName() {
        return joinName;
    }

    public String getCategory() {
        return category;
    }

    public int getMode() {
        return mode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }
}
