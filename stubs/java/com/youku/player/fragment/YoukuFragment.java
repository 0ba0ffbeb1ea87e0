// Stand-in for the Youku player library's base Fragment.
package com.youku.player.fragment;

import android.support.v4.app.Fragment;

public class YoukuFragment extends Fragment {
}
