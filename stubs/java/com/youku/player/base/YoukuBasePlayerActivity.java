// Stand-in for the Youku player's base Activity: hosts the player view and asks for a protected video's password.
package com.youku.player.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.youku.player.ui.R;

public abstract class YoukuBasePlayerActivity extends Activity {
	/** The player that YoukuPlayerView.initialize handed over. */
	YoukuPlayer player;

	public abstract void setPadHorizontalLayout();

	public abstract void onInitializationSuccess(YoukuPlayer player);

	public abstract void onFullscreenListener();

	public abstract void onSmallscreenListener();

	public void addPlugins() {
	}

	void showPasswordInputDialog() {
		new PasswordInputDialog().show(getFragmentManager(), "password");
	}

	/** OK in the password dialog: plays the video again with that password. */
	void doPositiveClick(String password) {
		player.play(player.vid, password);
	}

	/** Cancel in the password dialog closes the player. */
	void doNegativeClick() {
		finish();
	}

	/** Its buttons are the classes PositiveButtonListener and NegativeButtonListener below. */
	public static class PasswordInputDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			EditText entry = new EditText(getActivity());
			entry.setId(R.id.password_edit);
			entry.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			return new AlertDialog.Builder(getActivity()).setTitle("请输入视频密码").setView(entry)
					.setPositiveButton("确定", new PositiveButtonListener(this, entry))
					.setNegativeButton("取消", new NegativeButtonListener(this)).create();
		}

		/**
		 * Positive-button handler that passes the typed password to the host activity.
		 */
		static class PositiveButtonListener
				implements DialogInterface.OnClickListener {
			final YoukuBasePlayerActivity.PasswordInputDialog passwordInputDialog;
			private final View textEntryView;

			PositiveButtonListener(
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
				String password = text.getText().toString();
				((YoukuBasePlayerActivity) passwordInputDialog.getActivity()).doPositiveClick(password);
			}
		}

		/**
		 * Negative-button handler; the host activity must be a YoukuBasePlayerActivity.
		 */
		static class NegativeButtonListener
				implements DialogInterface.OnClickListener {
			final YoukuBasePlayerActivity.PasswordInputDialog passwordInputDialog;

			NegativeButtonListener(
					YoukuBasePlayerActivity.PasswordInputDialog dialog) {
				passwordInputDialog = dialog;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((YoukuBasePlayerActivity) passwordInputDialog.getActivity()).doNegativeClick();
			}
		}
	}
}
