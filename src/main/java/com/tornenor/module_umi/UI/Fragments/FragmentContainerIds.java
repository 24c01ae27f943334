/*
 * Constants for the layout view ids that FragmentHelper, ViewHelper and FragmentNameEnum use to
 * find the root layout and the fragment containers inside it.
 */
package com.tornenor.module_umi.UI.Fragments;

import com.tornenor.module_umi.R;

public interface FragmentContainerIds {

    int FRAGMENT_BACKGROUND = R.id.fragment_background_container;

    int FRAGMENT_CONTAINER = R.id.fragment_container;

    int SPLASH_VIDEO_CONTAINER = R.id.splashVideo_container;

    int ROOT_CONTAINER = R.id.rootFrameLayout;
}
