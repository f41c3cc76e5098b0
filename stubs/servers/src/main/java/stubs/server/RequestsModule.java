/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: a player's notifications at login, and marking them read (5746) or deleting them (5747).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

/**
 * At login the client gets 5745 [-1] and then one 5744 per notification. 5746 [int id] marks the
 * player's own notification read; 5747 [int id] deletes it and answers 5745 [id].
 */
final class RequestsModule implements ServerModule {
    static final int READ = 5746;
    static final int DELETE = 5747;

    @Override
    public void install(final GameServer server) {
        server.addListener(new SessionListener() {
            @Override
            public void loggedIn(Session session) {
                Notifications.of(server.state()).sendAll(session.getPlayer());
            }
        });
        server.register(READ, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                Notifications.Notification notification = Notifications.of(server.state()).get(message.getInt());
                if (notification != null && notification.recipient == session.getPlayer()) {
                    notification.state = 1;
                }
            }
        });
        server.register(DELETE, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                Notifications notifications = Notifications.of(server.state());
                Notifications.Notification notification = notifications.get(message.getInt());
                if (notification != null && notification.recipient == session.getPlayer()) {
                    notifications.remove(notification);
                }
            }
        });
    }
}
