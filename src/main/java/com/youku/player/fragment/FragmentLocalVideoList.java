/*
 * Empty subclass of YoukuFragment that inherits all its behavior unchanged.
 */
package com.youku.player.fragment;

public class FragmentLocalVideoList extends YoukuFragment {
}
