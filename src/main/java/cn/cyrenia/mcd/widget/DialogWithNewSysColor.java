/*
 * Wraps AlertDialog.Builder so that the created dialog's positive and negative button text uses
 * the app's theme color. Each setter forwards to the platform builder. create() adds a show
 * listener, because the dialog's buttons can be fetched and styled only once it is shown.
 */
package cn.cyrenia.mcd.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import cn.cyrenia.ckj11017712.HQCHApplication;
import cn.cyrenia.mcd.util.FunctionPublic;

/**
 * 提示对话框，按钮文字用应用的主题色
 */
public class DialogWithNewSysColor {

    public static class Builder {
        private final AlertDialog.Builder builder;

        /**
         * @param theme AlertDialog 的主题（如 1 为 AlertDialog.THEME_TRADITIONAL）
         */
        public Builder(Context context, int theme) {
            builder = new AlertDialog.Builder(context, theme);
        }

        public Builder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog create() {
            // getButton gives nothing usable until the dialog is shown, so the coloring waits for
            // onShow.
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // Read on every show, so a color changed in HQCHApplication between two shows
                    // is picked up the second time.
                    int color = FunctionPublic.convertColor(HQCHApplication.PERSIONCENTER_TOP_COLOR);
                    for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                        Button button = dialog.getButton(which);
                        // getButton may return null; such a button is skipped rather than colored.
                        if (button != null) {
                            button.setTextColor(color);
                        }
                    }
                }
            });
            return dialog;
        }
    }
}
