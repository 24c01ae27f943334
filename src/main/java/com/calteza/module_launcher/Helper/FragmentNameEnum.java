package com.calteza.module_launcher.Helper;

/**
 * Enumeration class for fragment names in the application.
 * Each enum constant represents a specific fragment along with its unique tag.
 */
public enum FragmentNameEnum {

    /**
     * Background fragment.
     */
    Fragment_Background("Fragment_Background"),

    /**
     * FatMessage message box fragment.
     */
    Fragment_fatMessageBox("Fragment_fatMessageBox"),

    /**
     * Progress bar fragment.
     */
    Fragment_Progressbar("Fragment_Progressbar"),

    /**
     * Splash video fragment.
     */
    Fragment_Splashvideo("Fragment_Splashvideo"),

    /**
     * Announcement fragment.
     */
    Fragment_Announcement("Fragment_Announcement"),

    /**
     * Loading screen fragment.
     */
    Fragment_Loading("Fragment_Loading");

    // The tag associated with each fragment, used for identification.
    private final String mTag;

    /**
     * Constructor for initializing the enum with a tag.
     *
     * @param tag The unique tag for the fragment.
     */
    FragmentNameEnum(String tag) {
        // Each tag equals its constant's name and is the FragmentManager tag used through
        // FragmentHelper. Tags must be unique, because removeAllFragments removes by each value's
        // tag.
        mTag = tag;
    }

    /**
     * Gets the tag of the fragment.
     *
     * @return The tag associated with the fragment.
     */
    public String getTag() {
        // The string returned is the one passed to FragmentHelper add, show, find and remove by
        // tag.
        return mTag;
    }
}
