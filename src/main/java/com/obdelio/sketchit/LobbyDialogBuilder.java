/*
 * A FullscreenDialog builder that also keeps the LobbyScreen it was created for.
 */
package com.obdelio.sketchit;

import android.content.Context;

class LobbyDialogBuilder extends FullscreenDialog.Builder {
    final LobbyScreen lobbyScreen;
    LobbyDialogBuilder(LobbyScreen aLobbyScreen, Context context) {super(context); lobbyScreen = aLobbyScreen;}
}
