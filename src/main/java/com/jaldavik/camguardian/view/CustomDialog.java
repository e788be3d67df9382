/*
 * Builder only stores the title, message, button texts and listeners, so its setters can be called
 * in any order and the last call for a field wins; the int overloads resolve the string resource
 * at the moment they are called. create() inflates the layout, fills the views and wires each
 * button through bindButton, which handles a missing text or listener. Each create() call makes a
 * new CustomDialog with the R.style.Dialog theme, so one builder can produce several dialogs.
 */
package com.jaldavik.camguardian.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jaldavik.camguardian.R;

/**
 * Confirmation dialog drawn from R.layout.custom_dialog_layout (title, message, negativeButton,
 * positiveButton). A button whose text was never set is hidden. The listeners get the dialog and
 * close it themselves.
 */
public class CustomDialog extends Dialog {

    /**
     * Builder.create passes R.style.Dialog here, and the theme id goes straight to Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Dialog create() {
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            // Inflating with a null root means the inflater applies no parent layout params to the
            // layout's root; setContentView then places it in the dialog window.
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
            dialog.setContentView(layout);
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            TextView messageView = (TextView) layout.findViewById(R.id.message);
            // A null message sets the message view to GONE, so a dialog with only a title leaves
            // no blank line.
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            // Each button gets its own DialogInterface constant as which, so one shared listener
            // can tell the two buttons apart.
            bindButton((Button) layout.findViewById(R.id.positiveButton), positiveText,
                    positiveListener, dialog, DialogInterface.BUTTON_POSITIVE);
            bindButton((Button) layout.findViewById(R.id.negativeButton), negativeText,
                    negativeListener, dialog, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(Button button, String text, final DialogInterface.OnClickListener listener,
                                final Dialog dialog, final int which) {
            // Only null text hides a button; an empty string still shows an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a click falls back to dismiss, so a button given only
                    // text still closes the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
