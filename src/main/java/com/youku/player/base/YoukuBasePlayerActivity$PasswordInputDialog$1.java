package com.youku.player.base;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.youku.player.ui.R;

/**
 * Positive-button handler that passes the typed password to the host activity.
 */
class YoukuBasePlayerActivity$PasswordInputDialog$1
        implements DialogInterface.OnClickListener {
    final YoukuBasePlayerActivity.PasswordInputDialog passwordInputDialog;
    private final View textEntryView;

    YoukuBasePlayerActivity$PasswordInputDialog$1(
            YoukuBasePlayerActivity.PasswordInputDialog dialog, final View entryView) {
        passwordInputDialog = dialog;
        textEntryView = entryView;
    }

    /**
     * The input is read when the button is clicked and passed on as-is, even if empty. The host
     * must be a YoukuBasePlayerActivity for the cast to hold.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText text = (EditText) textEntryView
                .findViewById(R.id.password_edit);
        String str = text.getText().toString();
        ((YoukuBasePlayerActivity) passwordInputDialog.getActivity()).doPositiveClick(str);
    }
}
