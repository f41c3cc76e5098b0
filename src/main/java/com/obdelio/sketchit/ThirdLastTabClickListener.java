/*
 * Switches a fullscreen dialog's footer to the tab third from the end of its button list. It reads
 * and writes the builder's tab state: buttonCount, focusIndex, buttonDisabled, buttonIds,
 * buttonSubtitles, title and the optional filter. A click that passes the checks restyles the
 * footer for the light or dark style. It then resizes and shows the chosen page, hides the old
 * page and rewrites the title. Last, it stores the new focus index that the other tab listeners
 * compare against.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class ThirdLastTabClickListener implements View.OnClickListener {
    /**
     * Builder whose tab fields are read here and whose focusIndex is overwritten after a switch.
     */
    final FullscreenDialog.Builder dialog;
    /**
     * Root of the dialog layout, searched for the footer buttons, the pages, the size-reference
     * views and the title.
     */
    final View footerView;

    ThirdLastTabClickListener(FullscreenDialog.Builder dialog, View footerView) {
        this.dialog = dialog;
        this.footerView = footerView;
    }

    public void onClick(View v) {
        // Selects the third tab from the end, unless it is already shown, disabled or rejected by the filter
        int position = this.dialog.buttonCount - 3;
        if (this.dialog.focusIndex != position && !this.dialog.buttonDisabled[position] && (this.dialog.filter == null || this.dialog.filter.accept(position))) {
            try {
                // footerbutton2 is always styled active here, while buttons 1, 3 and 4 each show
                // disabled or inactive from their own flags. Any style other than the dark custom
                // one gets the light drawables.
                if (SessionManager.getDialogStyle() == R.style.SketchItCustomDialogDark) {
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton1).setBackgroundResource(this.dialog.buttonDisabled[0] ? R.drawable.dialog_footerbuttondisabled_dark : R.drawable.dialog_footerbuttoninactive_dark);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton2).setBackgroundResource(R.drawable.dialog_footerbuttonactive_dark);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton3).setBackgroundResource(this.dialog.buttonDisabled[2] ? R.drawable.dialog_footerbuttondisabled_dark : R.drawable.dialog_footerbuttoninactive_dark);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton4).setBackgroundResource(this.dialog.buttonDisabled[3] ? R.drawable.dialog_footerbuttondisabled_dark : R.drawable.dialog_footerbuttoninactive_dark);
                } else {
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton1).setBackgroundResource(this.dialog.buttonDisabled[0] ? R.drawable.dialog_footerbuttondisabled : R.drawable.dialog_footerbuttoninactive);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton2).setBackgroundResource(R.drawable.dialog_footerbuttonactive);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton3).setBackgroundResource(this.dialog.buttonDisabled[2] ? R.drawable.dialog_footerbuttondisabled : R.drawable.dialog_footerbuttoninactive);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton4).setBackgroundResource(this.dialog.buttonDisabled[3] ? R.drawable.dialog_footerbuttondisabled : R.drawable.dialog_footerbuttoninactive);
                }
                // The page takes the larger of each reference view's current size and the minimum;
                // a reference height of 0 before layout with a minHeight of 400 gives 400.
                ViewGroup.LayoutParams params = this.footerView.findViewById(this.dialog.buttonIds[position]).getLayoutParams();
                params.height = Math.max(this.footerView.findViewById(this.dialog.heightViewId).getHeight(), this.dialog.minHeight);
                params.width = Math.max(this.footerView.findViewById(this.dialog.widthViewId).getWidth(), this.dialog.minWidth);
                this.footerView.findViewById(this.dialog.buttonIds[position]).setLayoutParams(params);
                // focusIndex still names the previous tab, so its page is hidden before the new
                // one is shown.
                this.footerView.findViewById(this.dialog.buttonIds[this.dialog.focusIndex]).setVisibility(View.GONE);
                this.footerView.findViewById(this.dialog.buttonIds[position]).setVisibility(View.VISIBLE);
                // A missing or empty subtitle keeps the bare title. Otherwise a non-empty title
                // becomes "title - subtitle", and an empty title yields the subtitle alone.
                if (this.dialog.buttonSubtitles[position] == null || this.dialog.buttonSubtitles[position].length() <= 0) {
                    ((TextView) this.footerView.findViewById(R.id.title)).setText(this.dialog.title);
                } else if (this.dialog.title.length() > 0) {
                    ((TextView) this.footerView.findViewById(R.id.title)).setText(this.dialog.title + " - " + this.dialog.buttonSubtitles[position]);
                } else {
                    ((TextView) this.footerView.findViewById(R.id.title)).setText(this.dialog.buttonSubtitles[position]);
                }
            } catch (Exception e) {
                // Errors are only logged, so the footer may be left partly restyled.
                e.printStackTrace();
            }
            // Recorded even after a failure, so this tab is treated as current from now on.
            this.dialog.focusIndex = position;
        }
    }
}
