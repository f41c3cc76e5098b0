/*
 * Part of the stand-in for the game's server (gs1.game-server.example:9988), which cannot be had
 * here: the session layer (257 login query, 258 ping, 259 logout; answers 337, 339, 597).
 */
package stubs.server;

import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.ProtocolMessage;

import java.util.Map;

/**
 * Login answers, from the table of players:
 * variant 3 (token login): known token 1, unknown token -9;
 * variant 0 (re-login after a reconnect): token of a player who has a session 2, other known token
 * 1, unknown -9;
 * variant 1 (registration): the chosen name registers the player with the token and logs in (1);
 * an empty or taken name (or no token) -7; a token that is registered already logs that player in (1);
 * variant 2 (name and password): -6, the table has no passwords.
 * A protocol version other than the app's (4) gets -1. A result forced by a test wins over all.
 * 1 and 2 come right after 597 [true, id, name, attribute pairs].
 */
final class SessionModule implements ServerModule {
    static final int PROTOCOL_VERSION = 4;

    /** The fields of a 257. */
    static final class LoginQuery {
        int protocolVersion;
        String serviceToken;
        int versionCode;
        int variant;
        String userName;
        String deviceId;
        String token;
        String chosenName;
        String email;
        String password;
        String language;
        int recvSequence;
        String accountHashes;
    }

    @Override
    public void install(GameServer server) {
        server.register(ProtocolMessage.Cl_Ping, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                GenericMessage pong = new GenericMessage(ProtocolMessage.Sv_Pong, 8);
                pong.putLong(message.getLong());
                session.send(pong);
            }
        });
        server.register(ProtocolMessage.Cl_LoginQuery, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                login(session, read(message));
            }
        });
        server.register(ProtocolMessage.Cl_Logout, new Handler() {
            @Override
            public void handle(Session session, GenericMessage message) {
                Player player = session.getPlayer();
                if (player != null) {
                    player.endSession();
                }
                session.close();
            }
        });
    }

    static LoginQuery read(GenericMessage message) {
        LoginQuery query = new LoginQuery();
        query.protocolVersion = message.getInt();
        query.serviceToken = message.getString();
        query.versionCode = message.getInt();
        query.variant = message.getInt();
        switch (query.variant) {
            case 0:
                query.deviceId = message.getString();
                query.token = message.getString();
                query.language = message.getString();
                message.getBoolean();
                message.getInt();
                message.getInt();
                query.recvSequence = message.getInt();
                break;
            case 1:
                query.deviceId = message.getString();
                query.token = message.getString();
                query.chosenName = message.getString();
                query.language = message.getString();
                message.getBoolean();
                message.getInt();
                message.getInt();
                message.getInt();
                query.accountHashes = message.getString();
                break;
            case 2:
                query.userName = message.getString();
                query.deviceId = message.getString();
                query.email = message.getString();
                query.password = message.getString();
                query.language = message.getString();
                message.getBoolean();
                message.getInt();
                message.getInt();
                message.getInt();
                query.accountHashes = message.getString();
                break;
            case 3:
                query.deviceId = message.getString();
                query.token = message.getString();
                query.language = message.getString();
                message.getBoolean();
                message.getInt();
                message.getInt();
                message.getInt();
                query.accountHashes = message.getString();
                break;
            default:
                break;
        }
        return query;
    }

    private static void login(Session session, LoginQuery query) {
        ServerState state = session.getServer().state();
        ServerState.LoginResult forced = state.takeForcedLoginResult();
        if (forced != null) {
            answer(session, forced.result, forced.reason);
            return;
        }
        if (query.protocolVersion != PROTOCOL_VERSION) {
            answer(session, ProtocolMessage.LOGIN_ERR_VERSION_MISMATCH, null);
            return;
        }
        Player player;
        switch (query.variant) {
            case 0:
                player = state.playerByToken(query.token);
                if (player == null) {
                    answer(session, ProtocolMessage.LOGIN_ERR_UNREGISTERED, "Please choose a player name.");
                } else {
                    enter(session, player, player.hasSession() ? 2 : 1);
                }
                break;
            case 1:
                player = state.playerByToken(query.token);
                if (player != null) {
                    enter(session, player, 1);
                } else if (query.chosenName.trim().isEmpty()) {
                    answer(session, ProtocolMessage.LOGIN_ERR_SPECIFIC, "Please choose a player name.");
                } else if (state.playerByName(query.chosenName.trim()) != null) {
                    answer(session, ProtocolMessage.LOGIN_ERR_SPECIFIC, "The name " + query.chosenName.trim() + " is taken.");
                } else if (query.token.isEmpty()) {
                    answer(session, ProtocolMessage.LOGIN_ERR_SPECIFIC, "Please sign in with Google first.");
                } else {
                    enter(session, state.addPlayer(query.chosenName.trim(), query.token), 1);
                }
                break;
            case 2:
                answer(session, ProtocolMessage.LOGIN_ERR_USERNAME_PASSWORD_MISMATCH, null);
                break;
            case 3:
                player = state.playerByToken(query.token);
                if (player == null) {
                    answer(session, ProtocolMessage.LOGIN_ERR_UNREGISTERED, "Please choose a player name.");
                } else {
                    enter(session, player, 1);
                }
                break;
            default:
                answer(session, ProtocolMessage.LOGIN_ERR_INTERNAL, null);
                break;
        }
    }

    private static void answer(Session session, int result, String reason) {
        GenericMessage message = new GenericMessage(ProtocolMessage.Sv_LoginResult, 1024);
        message.putInt(result);
        if (reason != null) {
            message.putString(reason);
        }
        session.send(message);
    }

    /** Binds the player to this connection (closing an older one), sends 597 and answers 337. */
    private static void enter(Session session, Player player, int result) {
        Session previous = player.getConnection();
        if (previous != null && previous != session) {
            previous.close();
        }
        session.setPlayer(player);
        player.attach(session);

        // 597 goes first: the screen that opens on the login result reads the player's name and
        // attributes as it starts, and the app holds back what arrives after the result until
        // that screen runs.
        GenericMessage info = new GenericMessage((short) 597, 4096);
        info.putBoolean(true);
        info.putInt(player.getId());
        info.putString(player.getName());
        for (Map.Entry<String, String> attribute : player.getAttributes().entrySet()) {
            info.putString(attribute.getKey());
            info.putString(attribute.getValue());
        }
        session.send(info);
        answer(session, result, null);
        session.getServer().loggedIn(session);
    }
}
