/*
 * Registry tying each fragment tag to its container id and Fragment class, with reflection-based
 * creation of new instances. The nested CacheHolder builds a tag-to-constant map and a
 * container-to-tags map on first use, and fromTag and getTagsByContainerId read only those maps.
 * FragmentHelper uses it to create fragments from a tag and to find every tag living in a
 * container before that container is removed.
 */
package com.tornenor.module_umi.UI.Fragments;

import androidx.fragment.app.Fragment;

import com.tornenor.module_umi.UI.Fragments.Background.BackgroundFragment;
import com.tornenor.module_umi.UI.Fragments.Loading.LoadingFragment;
import com.tornenor.module_umi.UI.Fragments.MessageBox.MessageBoxFragment;
import com.tornenor.module_umi.UI.Fragments.Progressbar.ProgressbarFragment;
import com.tornenor.module_umi.UI.Fragments.UpdateTips.UpdateTipsFragment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum FragmentNameEnum {

    // UI
    Fragment_Background("Fragment_Background", FragmentContainerIds.FRAGMENT_BACKGROUND, BackgroundFragment.class),
    /**
     * Shares the background container with Fragment_Background, so removing that container removes
     * both.
     */
    Fragment_Progressbar("Fragment_Progressbar", FragmentContainerIds.FRAGMENT_BACKGROUND, ProgressbarFragment.class),
    /**
     * These three share FRAGMENT_CONTAINER; a view removal for any one of their tags takes the
     * container away from all three.
     */
    Fragment_MessageBox("Fragment_MessageBox", FragmentContainerIds.FRAGMENT_CONTAINER, MessageBoxFragment.class),
    Fragment_Loading("Fragment_Loading", FragmentContainerIds.FRAGMENT_CONTAINER, LoadingFragment.class),
    Fragment_UpdateTips("Fragment_UpdateTips", FragmentContainerIds.FRAGMENT_CONTAINER, UpdateTipsFragment.class);


    private final String mTag;
    private final Class<? extends Fragment> fragmentClass;
    private final int containerId;

    FragmentNameEnum(String tag, int containerId, Class<? extends Fragment> fragmentClass) {
        this.mTag = tag;
        this.containerId = containerId;
        this.fragmentClass = fragmentClass;
    }

    public int getContainerId() {
        return containerId;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public String getTag() {
        return mTag;
    }

    // Reflection-based Fragment Factory
    public Fragment newInstance() {
        try {
            // getConstructor finds only a public no-argument constructor; a class without one, or
            // one whose constructor throws, ends in a RuntimeException naming the tag and class.
            Constructor<? extends Fragment> constructor = fragmentClass.getConstructor();
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("FragmentNameEnum.newInstance() failed for tag=" + mTag
                    + ", class=" + fragmentClass.getName(), e);
        }
    }

    // Lazy caching for fast look-up.
    public static final class CacheHolder {
        private CacheHolder() {
        }

        /**
         * Keyed by tag; if two constants had the same tag, put would keep only the later one.
         */
        static final Map<String, FragmentNameEnum> TAG_CACHE_BY_NAME;
        /**
         * Tags per container in declaration order, because values() is walked in order and each
         * list only appends; FRAGMENT_BACKGROUND maps to [Fragment_Background,
         * Fragment_Progressbar].
         */
        static final Map<Integer, List<String>> TAG_CACHE_BY_CONTAINER;

        static {
            // Runs once, when fromTag or getTagsByContainerId first touches CacheHolder; JVM class
            // initialisation makes the finished maps visible to all threads.
            Map<String, FragmentNameEnum> nameMap = new HashMap<>();
            Map<Integer, List<String>> containerMap = new HashMap<>();
            for (FragmentNameEnum tab : FragmentNameEnum.values()) {
                nameMap.put(getTagOf(tab), tab);
                List<String> names = containerMap.get(getContainerIdOf(tab));
                if (names == null) {
                    names = new ArrayList<>();
                    containerMap.put(getContainerIdOf(tab), names);
                }

                names.add(getTagOf(tab));
            }

            // Make maps immutable.
            TAG_CACHE_BY_NAME = Collections.unmodifiableMap(nameMap);
            for (Map.Entry<Integer, List<String>> entry : containerMap.entrySet()) {
                // setValue on a HashMap entry is not a structural change, so it is allowed during
                // this iteration.
                entry.setValue(Collections.unmodifiableList(entry.getValue()));
            }
            TAG_CACHE_BY_CONTAINER = Collections.unmodifiableMap(containerMap);
        }
    }

    public static FragmentNameEnum fromTag(String tag) {
        // A null tag also misses the map and ends in the exception below.
        FragmentNameEnum result = CacheHolder.TAG_CACHE_BY_NAME.get(tag);
        if (result == null) {
            throw new IllegalArgumentException("No enum constant with tag " + tag);
        }

        return result;
    }

    public static List<String> getTagsByContainerId(int containerId) {
        List<String> list = CacheHolder.TAG_CACHE_BY_CONTAINER.get(containerId);
        // An id with no constants, such as SPLASH_VIDEO_CONTAINER, yields an empty immutable list
        // instead of null.
        return list == null ? Collections.emptyList() : list;
    }

    public static int getContainerIdOf(FragmentNameEnum tab) {
        return tab.containerId;
    }

    public static String getTagOf(FragmentNameEnum tab) {
        return tab.mTag;
    }
}
