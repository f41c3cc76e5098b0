/*
 * Switches the login screen from registration to migration. It hides the registration panel and
 * the switch button, then shows the migration panel.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.widget.LinearLayout;

class LoginMigrationClickListener implements View.OnClickListener { 

    final LoginScreen screen; 

    LoginMigrationClickListener(LoginScreen screen) { 

        this.screen = screen ;
    }

    @Override
    public void onClick(View v) {
        // All three views must be in the current layout, since findViewById returns null for an id
        // it can't find.
        LinearLayout registrationDialog = (LinearLayout) screen.findViewById(R.id.registrationDialog);

        registrationDialog.setVisibility(View.GONE);
        screen.findViewById(R.id.migrateSwitchButton).setVisibility(View.GONE);
         
        LinearLayout migrationDialog = (LinearLayout) screen.findViewById(R.id.migrationDialog);
        migrationDialog.setVisibility(View.VISIBLE);
    }
}
