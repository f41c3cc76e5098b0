/*
 * Switches a fullscreen dialog's footer to the tab second from the end of its button list. It
 * reads and writes the builder's tab state: buttonCount, focusIndex, buttonDisabled, buttonIds,
 * buttonSubtitles, title and the optional filter. A click that passes the checks restyles the
 * footer buttons for the light or dark style. It then resizes and shows the chosen page, hides the
 * previous one and rewrites the title. Last, it stores the new focus index, which the other tab
 * listeners compare against.
 */
package com.obdelio.sketchit;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

class SecondLastTabClickListener implements View.OnClickListener {
    /**
     * Builder whose tab fields are read here and whose focusIndex is overwritten after a switch.
     */
    final FullscreenDialog.Builder dialog;
    /**
     * Root of the dialog layout, searched for the footer buttons, the pages, the size-reference
     * views and the title.
     */
    final View footerView;

    SecondLastTabClickListener(FullscreenDialog.Builder dialog, View footerView) {
        this.dialog = dialog;
        this.footerView = footerView;
    }

    public void onClick(View v) {
        // Selects the second tab from the end, unless it is already shown, disabled or rejected by the filter
        int position = this.dialog.buttonCount - 2;
        if (this.dialog.focusIndex != position && !this.dialog.buttonDisabled[position] && (this.dialog.filter == null || this.dialog.filter.accept(position))) {
            try {
                // footerbutton3 is always styled active here, while buttons 1, 2 and 4 each show
                // disabled or inactive from their own flags. Only the dark custom style uses the
                // _dark drawables.
                if (SessionManager.getDialogStyle() == R.style.SketchItCustomDialogDark) {
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton1).setBackgroundResource(this.dialog.buttonDisabled[0] ? R.drawable.dialog_footerbuttondisabled_dark : R.drawable.dialog_footerbuttoninactive_dark);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton2).setBackgroundResource(this.dialog.buttonDisabled[1] ? R.drawable.dialog_footerbuttondisabled_dark : R.drawable.dialog_footerbuttoninactive_dark);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton3).setBackgroundResource(R.drawable.dialog_footerbuttonactive_dark);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton4).setBackgroundResource(this.dialog.buttonDisabled[3] ? R.drawable.dialog_footerbuttondisabled_dark : R.drawable.dialog_footerbuttoninactive_dark);
                } else {
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton1).setBackgroundResource(this.dialog.buttonDisabled[0] ? R.drawable.dialog_footerbuttondisabled : R.drawable.dialog_footerbuttoninactive);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton2).setBackgroundResource(this.dialog.buttonDisabled[1] ? R.drawable.dialog_footerbuttondisabled : R.drawable.dialog_footerbuttoninactive);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton3).setBackgroundResource(R.drawable.dialog_footerbuttonactive);
                    ((LinearLayout) this.footerView).findViewById(R.id.footerbutton4).setBackgroundResource(this.dialog.buttonDisabled[3] ? R.drawable.dialog_footerbuttondisabled : R.drawable.dialog_footerbuttoninactive);
                }
                // The page is sized to the larger of the reference view's current size and the
                // minimum; a reference width of 500 with a minWidth of 320 gives 500.
                ViewGroup.LayoutParams params = this.footerView.findViewById(this.dialog.buttonIds[position]).getLayoutParams();
                params.height = Math.max(this.footerView.findViewById(this.dialog.heightViewId).getHeight(), this.dialog.minHeight);
                params.width = Math.max(this.footerView.findViewById(this.dialog.widthViewId).getWidth(), this.dialog.minWidth);
                this.footerView.findViewById(this.dialog.buttonIds[position]).setLayoutParams(params);
                // focusIndex still holds the old tab, so its page is hidden first and only the new
                // page stays visible.
                this.footerView.findViewById(this.dialog.buttonIds[this.dialog.focusIndex]).setVisibility(View.GONE);
                this.footerView.findViewById(this.dialog.buttonIds[position]).setVisibility(View.VISIBLE);
                // A title of "Stats" with the subtitle "Week" shows "Stats - Week". An empty title
                // shows "Week", and a missing subtitle shows just "Stats".
                if (this.dialog.buttonSubtitles[position] == null || this.dialog.buttonSubtitles[position].length() <= 0) {
                    ((TextView) this.footerView.findViewById(R.id.title)).setText(this.dialog.title);
                } else if (this.dialog.title.length() > 0) {
                    ((TextView) this.footerView.findViewById(R.id.title)).setText(this.dialog.title + " - " + this.dialog.buttonSubtitles[position]);
                } else {
                    ((TextView) this.footerView.findViewById(R.id.title)).setText(this.dialog.buttonSubtitles[position]);
                }
            } catch (Exception e) {
                // Failures are only logged, so the footer can be left partly updated.
                e.printStackTrace();
            }
            // Set even after a failure, so a repeat click on this tab is then ignored by the
            // focusIndex check.
            this.dialog.focusIndex = position;
        }
    }
}
