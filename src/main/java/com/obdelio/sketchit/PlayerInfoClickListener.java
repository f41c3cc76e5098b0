/*
 * On click, opens game dialog 5 with the player's name, revision and permissions taken from the
 * held bundle. It then sends message 5509 naming that player.
 */
package com.obdelio.sketchit;

import android.os.Bundle;
import android.view.View;

import com.obdelio.engine.polaris2d.Audio;
import com.obdelio.engine.polarismultiplayer.GenericMessage;
import com.obdelio.engine.polarismultiplayer.polarisnet.PolarisNet;

class PlayerInfoClickListener implements View.OnClickListener {
    final GameScreen gameScreen;
    final Bundle bundle;
    PlayerInfoClickListener(GameScreen aGameScreen, Bundle aBundle) {gameScreen = aGameScreen; bundle = aBundle;}
    public void onClick(View v)
    {
      Audio.playVariation(R.raw.click);
      Bundle bundle2 = new Bundle();
      bundle2.putString("name", this.bundle.getString("playerName"));
      // Revision and permissions become text through string concatenation; a missing key reads as
      // 0 and turns into "0".
      bundle2.putString("revision", "" + this.bundle.getInt("playerRevision"));
      bundle2.putString("permissions", "" + this.bundle.getInt("playerPermissions"));
       gameScreen.showDialogWithArgs(5, bundle2);


      GenericMessage genericMessage = new GenericMessage((short) 5509);
      genericMessage.putString(bundle.getString("playerName"));
      PolarisNet.sendPacket(genericMessage);
    }
  }
