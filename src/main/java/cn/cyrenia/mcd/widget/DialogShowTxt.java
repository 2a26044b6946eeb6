/*
 * Builds a plain text dialog with a title, a message and one confirm button, all from a custom
 * layout. Builder only stores the values, and create() inflates dialog_show_txt, fills its views
 * and wires the button. The setters therefore take effect only if they are called before create().
 */
package cn.cyrenia.mcd.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.cyrenia.ckj11017712.R;

/**
 * 显示一段文字的对话框：标题、内容和一个确认按钮
 */
public class DialogShowTxt extends Dialog {

    public DialogShowTxt(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * A string resource id passed to Button.setText(int), not the text itself.
         */
        private int positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * 点击确认按钮时先回调 listener（BUTTON_POSITIVE），再关闭对话框
         */
        public DialogShowTxt create() {
            // Final so the click listener below can capture it and pass it to the callback and
            // dismiss.
            final DialogShowTxt dialog = new DialogShowTxt(context);
            // Requested before setContentView, because Android requires window features to be
            // requested before content is set; the layout brings its own title view instead.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Inflated without a parent, so the root's layout_ attributes are not applied.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_show_txt, null);
            ((TextView) layout.findViewById(R.id.dialog_show_txt_title)).setText(title);
            ((TextView) layout.findViewById(R.id.dialog_show_txt_message)).setText(message);
            Button positiveButton = (Button) layout.findViewById(R.id.dialog_show_txt_btn);
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed; the button then only closes the dialog.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
