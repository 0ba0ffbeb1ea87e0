// Stand-in for the Youku player library's resource ids: the password dialog's entry field.
package com.youku.player.ui;

public final class R {
	public static final class id {
		/** Set in code on the dialog's EditText (YoukuBasePlayerActivity.PasswordInputDialog). */
		public static final int password_edit = 0x7e010001;
	}
}
