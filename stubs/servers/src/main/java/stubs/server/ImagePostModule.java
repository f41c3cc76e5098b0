/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: pictures posted to a chat room (5952), a photo uploaded with image_upload.php or one of
 * the poster's own sketches.
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;

/**
 * 5952 [int room, string image], image the name image_upload.php gave or "-" and the id of one of
 * the poster's own sketches, goes to every member of the room as 5952 [int room, int id, string
 * name, int avatarRevision, int playerRank, int reputation, string image]. The poster must be in
 * the room, the room must take pictures and the poster must have the art exhibition; else a toast
 * 8192 [string] says no.
 */
final class ImagePostModule implements ServerModule {
    static final int POST = 5952;

    @Override
    public void install(final GameServer server) {
        server.register(POST, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                ServerState state = server.state();
                final int roomId = message.getInt();
                final String image = message.getString();
                final Player poster = session.getPlayer();
                ChatRooms.Room room = state.ext(ChatRooms.class).room(roomId);
                if (room == null || !room.members.contains(poster)) {
                    return;
                }
                if (!room.imageUpload || !OnlinePlayersModule.hasGallery(poster)) {
                    ChatRoomModule.toast(session, "Pictures cannot be posted in this room.");
                    return;
                }
                if (!exists(state, poster, image)) {
                    ChatRoomModule.toast(session, "There is no such picture.");
                    return;
                }
                state.ext(ChatRooms.class).broadcast(room, () -> {
                    GenericMessage post = new GenericMessage((short) POST, 1024);
                    post.putInt(roomId);
                    post.putInt(poster.getId());
                    post.putString(poster.getName());
                    post.putInt(OnlinePlayersModule.intAttribute(poster, "avatarRevision"));
                    post.putInt(OnlinePlayersModule.intAttribute(poster, "playerRank"));
                    post.putInt(OnlinePlayersModule.intAttribute(poster, "reputation"));
                    post.putString(image);
                    return post;
                });
            }
        });
    }

    /** An uploaded photo, or a sketch of the poster's. */
    private static boolean exists(ServerState state, Player poster, String image) {
        if (!image.startsWith("-")) {
            return Pictures.of(state).image(image) != null;
        }
        try {
            Sketches.Sketch sketch = Sketches.of(state).get(Integer.parseInt(image.substring(1)));
            return sketch != null && sketch.owner == poster;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
