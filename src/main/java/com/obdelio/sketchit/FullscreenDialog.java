/*
 * Builds a themed dialog with a title bar, an optional icon, save and share icons, a body and up
 * to four right-aligned footer tabs. Callers configure a Builder and then call create or show.
 * create inflates the dark or light layout according to SessionManager.getDialogStyle, fills it
 * from the builder fields, and sizes either the focused button's view or the whole layout. The
 * dialog keeps a reference to its builder. disableButton repaints footer views that create stores,
 * so it must run after create.
 */
package com.obdelio.sketchit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FullscreenDialog extends Dialog {

    /**
     * theme is the window style resource; create passes SessionManager.getDialogStyle() here.
     */
    public FullscreenDialog(Context context, int theme) {
        super(context, theme);
    }

    public FullscreenDialog(Context context) {
        super(context);
    }

    /**
     * Set by create to the builder that produced this dialog, so code holding only the dialog can
     * reach the button and focus state.
     */
    public Builder builder;

    /**
     * Mutable configuration. Setters only store values and create reads them, so setter calls made
     * after create do not change a dialog that already exists; only disableButton repaints it.
     */
    public static class Builder {
        private Context context;
        String title;
        private String message;
        /**
         * Footer slot views, left to right. They stay null until create runs with at least one
         * button, and disableButton writes through them.
         */
        private View footerButton1;
        private View footerButton2;
        private View footerButton3;
        private View footerButton4;
        /**
         * Body used only when neither message nor customView is set; it replaces everything in the
         * content container.
         */
        private View contentView;
        private View.OnClickListener saveListener;
        private View.OnClickListener shareListener;
        private View customView;
        /**
         * Minimum height in pixels for the sized view; it stays 0 until setHeightView converts a
         * value using ydpi.
         */
        int minHeight = 0;
        /**
         * -1 means there is no view to size by height. addButton fills it with the first button's
         * view id if it is still -1, and once set it takes precedence over height.
         */
        int heightViewId = -1;
        /**
         * -1 leaves the layout width alone; it is used only while widthViewId is -1.
         */
        private int width = -1;
        private int height = -1;
        /**
         * Starts at 500 pixels; the constructor adjusts it for screen density and size, and
         * setWidthView replaces it.
         */
        int minWidth = 500;
        int widthViewId = -1;
        /**
         * Number of added buttons, from 0 to 4; it is also the next free index into the four
         * parallel button arrays.
         */
        int buttonCount = 0;
        /**
         * Index into the button arrays of the tab drawn as active.
         */
        int focusIndex = 0;
        /**
         * The four button arrays are parallel and indexed by the order buttons were added, not by
         * footer slot.
         */
        private String[] buttonTexts = new String[4];
        String[] buttonSubtitles = new String[4];
        int[] buttonIds = new int[4];
        boolean[] buttonDisabled = new boolean[4];
        private int iconRes = -1;
        private boolean cancelable = true;
        private DialogInterface.OnCancelListener cancelListener = null;
        ItemFilter filter = null;

        public interface ItemFilter {
            boolean accept(int which);
        }

        public Builder(Context context) {
            this.context = context;
            buttonTexts[0] = buttonTexts[1] = buttonTexts[2] = buttonTexts[3] = "";
            // Subtitles start empty, so a button added without one adds no suffix to the title in
            // create.
            buttonSubtitles[0] = buttonSubtitles[1] = buttonSubtitles[2] = buttonSubtitles[3] = "";
            buttonDisabled[0] = buttonDisabled[1] = buttonDisabled[2] = buttonDisabled[3] = false;

            // Later checks override earlier ones, so the last matching rule wins. Example: xdpi
            // 320 on a non-tablet in portrait with width 1080 passes the first and third checks,
            // and the third gives max(864, 600) = 864.
            if (SessionManager.getXdpi() >= 140 && !SessionManager.isTablet() && SessionManager.getScreenWidth() >= 600)
                minWidth = Math.max((int) (SessionManager.getScreenWidth() * 0.8F), 600);
            if (SessionManager.getXdpi() >= 240 && SessionManager.getScreenWidth() >= 680)
                minWidth = 600;
            if (SessionManager.getXdpi() >= 320 && !SessionManager.isTablet()) {
                if (SessionManager.isPortrait()) minWidth = Math.max((int) (SessionManager.getScreenWidth() * 0.8F), 600);
                else minWidth = Math.max((int) (SessionManager.getScreenWidth() * 0.6F), 600);
            }
            // Keeps at least 25 pixels of margin. Example: width 600 at xdpi 160 on a non-tablet
            // first gets max(480, 600) = 600 and is then capped to 575.
            if (minWidth > SessionManager.getScreenWidth() - 25)
                minWidth = SessionManager.getScreenWidth() - 25;
            if (minHeight > SessionManager.getScreenHeight() - 25)
                minHeight = SessionManager.getScreenHeight() - 25;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Applies to the whole layout only while widthViewId stays -1; adding a button sets
         * widthViewId, and after that this value has no effect.
         */
        public void setWidth(int width) {
            this.width = width;
        }

        public Builder setTitleResource(int titleRes) {
            // Reads the title from a string resource through the builder's context.
            title = (String) context.getText(titleRes);
            return this;
        }

        public void setIcon(int iconRes) {
            this.iconRes = iconRes;
        }

        /**
         * Calls create and then Dialog.show, and returns the dialog that is now showing.
         */
        public FullscreenDialog show() {
            FullscreenDialog fullscreenDialog = create();
            fullscreenDialog.show();
            return fullscreenDialog;
        }

        /**
         * Each call inflates a new layout and dialog. It also overwrites the footerButton fields
         * and focusIndex, so disableButton acts on the views from the most recent create.
         */
        public FullscreenDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final FullscreenDialog dialog = new FullscreenDialog(context, SessionManager.getDialogStyle());
            dialog.builder = this;
            View layout;
            // The dark style selects the dark layout here and the dark drawables below; any other
            // style uses the light ones.
            if (SessionManager.getDialogStyle() == R.style.SketchItCustomDialogDark) {
                layout = inflater.inflate(R.layout.sketchit_custom_fullscreen_dialog_dark, null);
            } else {
                layout = inflater.inflate(R.layout.sketchit_custom_fullscreen_dialog, null);
            }
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // iconRes keeps -1 unless setIcon is called, and a negative value hides the icon view.
            if (iconRes < 0) {
                ((ImageView) layout.findViewById(R.id.icon)).setVisibility(View.GONE);
            } else {
                ((ImageView) layout.findViewById(R.id.icon)).setImageResource(iconRes);
            }

            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((ImageView) layout.findViewById(R.id.save_icon)).setOnClickListener(saveListener);
            ((ImageView) layout.findViewById(R.id.share_icon)).setOnClickListener(shareListener);
            // The save and share areas are shown only when a listener was supplied; each icon
            // receives its listener whether or not it is null.
            if (saveListener != null)
                ((LinearLayout) layout.findViewById(R.id.save_view)).setVisibility(View.VISIBLE);
            else
                ((LinearLayout) layout.findViewById(R.id.save_view)).setVisibility(View.GONE);

            if (shareListener != null)
                ((LinearLayout) layout.findViewById(R.id.share_view)).setVisibility(View.VISIBLE);
            else
                ((LinearLayout) layout.findViewById(R.id.share_view)).setVisibility(View.GONE);

            // index walks the button arrays as the slots are filled from left to right.
            int index = 0;
            // With no buttons, every footer view is set to GONE and the footerButton fields are
            // not assigned.
            if (buttonCount == 0) {
                ((LinearLayout) layout.findViewById(R.id.footerbutton1)).setVisibility(View.GONE);
                ((LinearLayout) layout.findViewById(R.id.footerbutton2)).setVisibility(View.GONE);
                ((LinearLayout) layout.findViewById(R.id.footerbutton3)).setVisibility(View.GONE);
                ((LinearLayout) layout.findViewById(R.id.footerbutton4)).setVisibility(View.GONE);
            } else {
                footerButton1 = ((LinearLayout) layout).findViewById(R.id.footerbutton1);
                footerButton2 = ((LinearLayout) layout).findViewById(R.id.footerbutton2);
                footerButton3 = ((LinearLayout) layout).findViewById(R.id.footerbutton3);
                footerButton4 = ((LinearLayout) layout).findViewById(R.id.footerbutton4);

                // Sets each of the four slot backgrounds from the buttonDisabled entry at that
                // slot's position, in the theme's style; the focused slot is restyled as active
                // below.
                if (SessionManager.getDialogStyle() == R.style.SketchItCustomDialogDark) {
                    if (buttonDisabled[0])
                        footerButton1.setBackgroundResource(R.drawable.dialog_footerbuttondisabled_dark);
                    else
                        footerButton1.setBackgroundResource(R.drawable.dialog_footerbuttoninactive_dark);
                    if (buttonDisabled[1])
                        footerButton2.setBackgroundResource(R.drawable.dialog_footerbuttondisabled_dark);
                    else
                        footerButton2.setBackgroundResource(R.drawable.dialog_footerbuttoninactive_dark);
                    if (buttonDisabled[2])
                        footerButton3.setBackgroundResource(R.drawable.dialog_footerbuttondisabled_dark);
                    else
                        footerButton3.setBackgroundResource(R.drawable.dialog_footerbuttoninactive_dark);
                    if (buttonDisabled[3])
                        footerButton4.setBackgroundResource(R.drawable.dialog_footerbuttondisabled_dark);
                    else
                        footerButton4.setBackgroundResource(R.drawable.dialog_footerbuttoninactive_dark);
                } else {
                    if (buttonDisabled[0])
                        footerButton1.setBackgroundResource(R.drawable.dialog_footerbuttondisabled);
                    else
                        footerButton1.setBackgroundResource(R.drawable.dialog_footerbuttoninactive);
                    if (buttonDisabled[1])
                        footerButton2.setBackgroundResource(R.drawable.dialog_footerbuttondisabled);
                    else
                        footerButton2.setBackgroundResource(R.drawable.dialog_footerbuttoninactive);
                    if (buttonDisabled[2])
                        footerButton3.setBackgroundResource(R.drawable.dialog_footerbuttondisabled);
                    else
                        footerButton3.setBackgroundResource(R.drawable.dialog_footerbuttoninactive);
                    if (buttonDisabled[3])
                        footerButton4.setBackgroundResource(R.drawable.dialog_footerbuttondisabled);
                    else
                        footerButton4.setBackgroundResource(R.drawable.dialog_footerbuttoninactive);
                }

                // Slots are filled from the right: slot 1 is used only with four buttons, slot 2
                // with three or more, slot 3 with two or more, and slot 4 with any. Example: two
                // buttons leave slots 1 and 2 INVISIBLE, so the tabs keep their right-hand
                // positions, and put buttonTexts[0] in slot 3 and buttonTexts[1] in slot 4. The
                // first visible slot gets the active background and focusIndex = index, which is 0
                // at that point, so the first-added button is always the focused one.
                boolean focusSet = false;
                if (buttonCount > 3) {
                    ((TextView) layout.findViewById(R.id.footerbuttontitle1)).setText(buttonTexts[0]);
                    if (SessionManager.getDialogStyle() == R.style.SketchItCustomDialogDark) {
                        ((LinearLayout) layout.findViewById(R.id.footerbutton1)).setBackgroundResource(R.drawable.dialog_footerbuttonactive_dark);
                    } else {
                        ((LinearLayout) layout.findViewById(R.id.footerbutton1)).setBackgroundResource(R.drawable.dialog_footerbuttonactive);
                    }
                    focusIndex = 0;
                    focusSet = true;
                    index++;
                } else {
                    ((LinearLayout) layout.findViewById(R.id.footerbutton1)).setVisibility(View.INVISIBLE);
                }

                if (buttonCount > 2) {
                    ((TextView) layout.findViewById(R.id.footerbuttontitle2)).setText(buttonTexts[index]);
                    if (!focusSet) {
                        if (SessionManager.getDialogStyle() == R.style.SketchItCustomDialogDark) {
                            ((LinearLayout) layout.findViewById(R.id.footerbutton2)).setBackgroundResource(R.drawable.dialog_footerbuttonactive_dark);
                        } else {
                            ((LinearLayout) layout.findViewById(R.id.footerbutton2)).setBackgroundResource(R.drawable.dialog_footerbuttonactive);
                        }
                    }
                    if (!focusSet)
                        focusIndex = index;
                    index++;
                    focusSet = true;
                } else {
                    ((LinearLayout) layout.findViewById(R.id.footerbutton2)).setVisibility(View.INVISIBLE);
                }

                if (buttonCount > 1) {
                    ((TextView) layout.findViewById(R.id.footerbuttontitle3)).setText(buttonTexts[index]);
                    if (!focusSet) {
                        if (SessionManager.getDialogStyle() == R.style.SketchItCustomDialogDark) {
                            ((LinearLayout) layout.findViewById(R.id.footerbutton3)).setBackgroundResource(R.drawable.dialog_footerbuttonactive_dark);
                        } else {
                            ((LinearLayout) layout.findViewById(R.id.footerbutton3)).setBackgroundResource(R.drawable.dialog_footerbuttonactive);
                        }
                    }
                    if (!focusSet)
                        focusIndex = index;
                    index++;
                    focusSet = true;
                } else {
                    ((LinearLayout) layout.findViewById(R.id.footerbutton3)).setVisibility(View.INVISIBLE);
                }

                if (buttonCount > 0) {
                    ((TextView) layout.findViewById(R.id.footerbuttontitle4)).setText(buttonTexts[index]);
                    if (!focusSet) {
                        if (SessionManager.getDialogStyle() == R.style.SketchItCustomDialogDark) {
                            ((LinearLayout) layout.findViewById(R.id.footerbutton4)).setBackgroundResource(R.drawable.dialog_footerbuttonactive_dark);
                        } else {
                            ((LinearLayout) layout.findViewById(R.id.footerbutton4)).setBackgroundResource(R.drawable.dialog_footerbuttonactive);
                        }
                    }
                    if (!focusSet)
                        focusIndex = index;
                } else {
                    ((LinearLayout) layout.findViewById(R.id.footerbutton4)).setVisibility(View.INVISIBLE);
                }

                // Example: title "Options" with the focused subtitle "Page 2" shows "Options -
                // Page 2"; with an empty title only the subtitle is shown.
                if (buttonSubtitles[focusIndex] != null && buttonSubtitles[focusIndex].length() > 0) {
                    if (title.length() > 0)
                        ((TextView) layout.findViewById(R.id.title)).setText(title + " - " + buttonSubtitles[focusIndex]);
                    else
                        ((TextView) layout.findViewById(R.id.title)).setText(buttonSubtitles[focusIndex]);
                } else {
                    ((TextView) layout.findViewById(R.id.title)).setText(title);
                }

                ((LinearLayout) layout.findViewById(R.id.footerbutton4)).setOnClickListener(new DialogFooterClickListener(this, layout));
                ((LinearLayout) layout.findViewById(R.id.footerbutton3)).setOnClickListener(new SecondLastTabClickListener(this, layout));
                ((LinearLayout) layout.findViewById(R.id.footerbutton2)).setOnClickListener(new ThirdLastTabClickListener(this, layout));
                ((LinearLayout) layout.findViewById(R.id.footerbutton1)).setOnClickListener(new FourthLastTabClickListener(this, layout));
            }

            // show the message text, else the custom view, else the replacement content
            if (message != null)
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            else if (customView != null) {
                ((TextView) layout.findViewById(R.id.message)).setVisibility(View.GONE);
                ((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (contentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // After the content is set, cancel behaviour is applied; cancelable defaults to true
            // and the cancel listener to null.
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            // Height sizing targets the focused button's view (buttonIds[focusIndex]) and sets
            // both its minimum height and its layout height. When heightViewId is -1, a height
            // given through setHeight is applied to the whole layout instead. Errors are printed
            // and the dialog is still returned.
            if (heightViewId != -1) {
                try {
                    // Uses the larger of heightViewId's current height and minHeight; a 120 px
                    // view with minHeight 150 gives 150.
                    layout.findViewById(buttonIds[focusIndex]).setMinimumHeight(Math.max(layout.findViewById(heightViewId).getHeight(), minHeight));
                    ViewGroup.LayoutParams findViewByIdparams = layout.findViewById(buttonIds[focusIndex]).getLayoutParams();
                    findViewByIdparams.height = Math.max(layout.findViewById(heightViewId).getHeight(), minHeight);
                    layout.findViewById(buttonIds[focusIndex]).setLayoutParams(findViewByIdparams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (height != -1) {
                ViewGroup.LayoutParams findViewByIdparams = layout.getLayoutParams();
                findViewByIdparams.height = height;
                layout.setLayoutParams(findViewByIdparams);
            }
            // Width follows the same rules, using widthViewId, minWidth and width.
            if (widthViewId != -1) {
                try {
                    layout.findViewById(buttonIds[focusIndex]).setMinimumWidth(Math.max(layout.findViewById(widthViewId).getWidth(), minWidth));
                    ViewGroup.LayoutParams findViewByIdparams = layout.findViewById(buttonIds[focusIndex]).getLayoutParams();
                    findViewByIdparams.width = Math.max(layout.findViewById(widthViewId).getWidth(), minWidth);
                    layout.findViewById(buttonIds[focusIndex]).setLayoutParams(findViewByIdparams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (width != -1) {
                ViewGroup.LayoutParams findViewByIdparams = layout.getLayoutParams();
                findViewByIdparams.width = width;
                layout.setLayoutParams(findViewByIdparams);
            }

            return dialog;
        }

        public Builder setShareListener(View.OnClickListener shareListener) {
            this.shareListener = shareListener;
            return this;
        }

        /**
         * Converts addDpi to pixels with xdpi/160 and replaces the density-based default; 300 at
         * xdpi 240 gives (int)(300 * 1.5) = 450. If this is called before addButton, the given id
         * is kept, because addButton only fills a widthViewId that is still -1.
         */
        public void setWidthView(int id, int addDpi) {
            minWidth = (int) (addDpi * (SessionManager.getXdpi() / 160f));
            widthViewId = id;
        }

        /**
         * Applies only while heightViewId is -1, which stops being true once any button is added.
         */
        public void setHeight(int height2) {
            this.height = height2;
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setSaveListener(View.OnClickListener saveListener) {
            this.saveListener = saveListener;
            return this;
        }

        /**
         * Stores the text and view id at the next index and returns that index, or -1 once four
         * buttons exist. The first button's view id becomes the sizing target for height and width
         * unless setHeightView or setWidthView already chose one.
         */
        public int addButton(String buttonText, int viewId) {
            if (buttonCount > 3)
                return -1;
            buttonTexts[buttonCount] = buttonText;
            buttonIds[buttonCount] = viewId;
            if (buttonCount == 0 && heightViewId == -1)
                heightViewId = viewId;
            if (buttonCount == 0 && widthViewId == -1)
                widthViewId = viewId;
            buttonCount++;
            return (buttonCount - 1);
        }

        /**
         * Works like addButton but also stores a subtitle, which create appends to the title when
         * this button is focused.
         */
        public int addButtonWithSubtitle(String buttonText, int viewId, String subtext) {
            if (buttonCount > 3)
                return -1;
            buttonTexts[buttonCount] = buttonText;
            buttonSubtitles[buttonCount] = subtext;
            buttonIds[buttonCount] = viewId;
            if (buttonCount == 0 && heightViewId == -1)
                heightViewId = viewId;
            if (buttonCount == 0 && widthViewId == -1)
                widthViewId = viewId;
            buttonCount++;
            return (buttonCount - 1);
        }

        /**
         * Marks the first button whose whole text matches text as disabled and repaints its slot.
         * text is read as a regular expression by String.matches, so characters such as '(' must
         * be escaped. This needs the footerButton fields that create sets, so call it after create
         * has run with at least one button.
         */
        public void disableButton(String text) {
            for (int index = 0; index < buttonCount; index++) {
                if (buttonTexts[index].matches(text)) {
                    buttonDisabled[index] = true;
                    // Buttons are right-aligned, so the footer slot is offset by the unused slots.
                    int slot = index + 4 - buttonCount;
                    // Example: with three buttons, index 0 maps to slot 1 (footerButton2) and
                    // index 2 maps to slot 3 (footerButton4).
                    if (SessionManager.getDialogStyle() == R.style.SketchItCustomDialogDark) {
                        if (slot == 0)
                            footerButton1.setBackgroundResource(R.drawable.dialog_footerbuttondisabled_dark);
                        else if (slot == 1)
                            footerButton2.setBackgroundResource(R.drawable.dialog_footerbuttondisabled_dark);
                        else if (slot == 2)
                            footerButton3.setBackgroundResource(R.drawable.dialog_footerbuttondisabled_dark);
                        else if (slot == 3)
                            footerButton4.setBackgroundResource(R.drawable.dialog_footerbuttondisabled_dark);
                    } else {
                        if (slot == 0)
                            footerButton1.setBackgroundResource(R.drawable.dialog_footerbuttondisabled);
                        else if (slot == 1)
                            footerButton2.setBackgroundResource(R.drawable.dialog_footerbuttondisabled);
                        else if (slot == 2)
                            footerButton3.setBackgroundResource(R.drawable.dialog_footerbuttondisabled);
                        else if (slot == 3)
                            footerButton4.setBackgroundResource(R.drawable.dialog_footerbuttondisabled);
                    }
                    // Stops at the first match, so when texts repeat only the earliest button is
                    // disabled.
                    return;
                }
            }
        }

        /**
         * Converts addDpi to pixels with ydpi/160; 100 at ydpi 320 gives a minHeight of 200.
         */
        public void setHeightView(int id, int addDpi) {
            minHeight = (int) (addDpi * (SessionManager.getYdpi() / 160f));
            heightViewId = id;
        }
    }
}
