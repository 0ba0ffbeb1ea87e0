package com.youku.player.base;

import android.content.DialogInterface;

/**
 * Negative-button handler; the host activity must be a YoukuBasePlayerActivity.
 */
class YoukuBasePlayerActivity$PasswordInputDialog$2
        implements DialogInterface.OnClickListener {
    final YoukuBasePlayerActivity.PasswordInputDialog passwordInputDialog;

    YoukuBasePlayerActivity$PasswordInputDialog$2(
            YoukuBasePlayerActivity.PasswordInputDialog dialog) {
        passwordInputDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((YoukuBasePlayerActivity) passwordInputDialog.getActivity()).doNegativeClick();
    }
}
