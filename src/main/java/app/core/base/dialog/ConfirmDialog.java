/*
 * Builds a confirmation dialog with no title bar from the texts and listeners passed to the
 * constructor. The constructor only stores them. onCreate runs when the dialog is first shown: it
 * inflates the layout, finds the message view and the two buttons, and copies the stored values
 * onto them. Changing the public fields after that point does not update the views.
 */
package app.core.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorroren.santatracker.R;

/**
 * A question with a "no" and a "yes" button. Each button only calls its listener; the listener
 * decides whether to dismiss the dialog.
 */
public class ConfirmDialog extends Dialog {
    public String noText;
    public String yesText;
    public String message;
    public View.OnClickListener noListener;
    public View.OnClickListener yesListener;

    public TextView messageText;
    public Button noButton;
    public Button yesButton;

    public ConfirmDialog(Context context, String noText, String yesText, String message,
                         View.OnClickListener noListener, View.OnClickListener yesListener) {
        super(context);
        this.noText = noText;
        this.yesText = yesText;
        this.message = message;
        this.noListener = noListener;
        this.yesListener = yesListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because requesting a window feature after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);

        messageText = findViewById(R.id.confirm_message);
        noButton = findViewById(R.id.confirm_no_btn);
        yesButton = findViewById(R.id.confirm_yes_btn);

        messageText.setText(message);
        noButton.setText(noText);
        yesButton.setText(yesText);
        noButton.setOnClickListener(noListener);
        yesButton.setOnClickListener(yesListener);
    }
}
