/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the notifications each player has (a private message waiting, a friend request).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Reached through {@link #of(ServerState)}; the methods take the server's lock. A connected
 * recipient is told at once: 5744 for a new one, 5745 [id] for one that is gone.
 */
public final class Notifications {
    static final int ARRIVED = 5744;
    static final int WITHDRAWN = 5745;

    /** Notification types, as the app shows them. */
    public static final int PRIVATE_MESSAGE = 0;
    public static final int FRIEND_REQUEST = 1;

    /** One notification for one player. */
    public static final class Notification {
        public final int id;
        public final Player recipient;
        public final int type;
        public final Player from;
        /** 0 unread, 1 read. */
        public int state;
        final long created = System.currentTimeMillis();

        Notification(int id, Player recipient, int type, Player from) {
            this.id = id;
            this.recipient = recipient;
            this.type = type;
            this.from = from;
        }
    }

    private ServerState state;
    private final List<Notification> notifications = new ArrayList<>();
    private int nextId = 1;

    public static Notifications of(ServerState state) {
        Notifications notifications = state.ext(Notifications.class);
        notifications.state = state;
        return notifications;
    }

    /**
     * Adds a notification, unless the recipient has an unread one of this type from this player
     * already; returns it (or the unread one).
     */
    public Notification add(Player recipient, int type, Player from) {
        synchronized (state) {
            Notification existing = find(recipient, type, from, true);
            if (existing != null) {
                return existing;
            }
            Notification notification = new Notification(nextId++, recipient, type, from);
            notifications.add(notification);
            Players.send(recipient, message(notification));
            return notification;
        }
    }

    /** The recipient's notifications, oldest first. */
    public List<Notification> to(Player recipient) {
        synchronized (state) {
            List<Notification> list = new ArrayList<>();
            for (Notification notification : notifications) {
                if (notification.recipient == recipient) {
                    list.add(notification);
                }
            }
            return list;
        }
    }

    public Notification get(int id) {
        synchronized (state) {
            for (Notification notification : notifications) {
                if (notification.id == id) {
                    return notification;
                }
            }
            return null;
        }
    }

    /** Removes it and tells the recipient. */
    public void remove(Notification notification) {
        synchronized (state) {
            if (notifications.remove(notification)) {
                GenericMessage withdrawn = new GenericMessage((short) WITHDRAWN, 8);
                withdrawn.putInt(notification.id);
                Players.send(notification.recipient, withdrawn);
            }
        }
    }

    /** Removes the recipient's notifications of this type from this player. */
    public void remove(Player recipient, int type, Player from) {
        synchronized (state) {
            Notification notification;
            while ((notification = find(recipient, type, from, false)) != null) {
                remove(notification);
            }
        }
    }

    /** Everything the recipient has, after clearing what the client had (5745 [-1]). */
    void sendAll(Player recipient) {
        GenericMessage clear = new GenericMessage((short) WITHDRAWN, 8);
        clear.putInt(-1);
        Players.send(recipient, clear);
        for (Notification notification : to(recipient)) {
            Players.send(recipient, message(notification));
        }
    }

    private Notification find(Player recipient, int type, Player from, boolean unreadOnly) {
        for (Notification notification : notifications) {
            if (notification.recipient == recipient && notification.type == type && notification.from == from
                    && (!unreadOnly || notification.state == 0)) {
                return notification;
            }
        }
        return null;
    }

    /**
     * 5744 [int id, int type, int fromId, int state, long ageMs, string fromName, int rank, int
     * reputation, int permissions, int avatarRevision, bool hasGallery]; the age is how long ago it
     * came, in milliseconds.
     */
    private static GenericMessage message(Notification notification) {
        Player from = notification.from;
        GenericMessage message = new GenericMessage((short) ARRIVED, 1024);
        message.putInt(notification.id);
        message.putInt(notification.type);
        message.putInt(from.getId());
        message.putInt(notification.state);
        message.putLong(System.currentTimeMillis() - notification.created);
        message.putString(from.getName());
        message.putInt(OnlinePlayersModule.intAttribute(from, "playerRank"));
        message.putInt(OnlinePlayersModule.intAttribute(from, "reputation"));
        message.putInt(OnlinePlayersModule.intAttribute(from, "permissions"));
        message.putInt(OnlinePlayersModule.intAttribute(from, "avatarRevision"));
        message.putBoolean(OnlinePlayersModule.hasGallery(from));
        return message;
    }
}
