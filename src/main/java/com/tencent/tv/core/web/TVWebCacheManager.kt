/*
 * Holds detached web views by tag under soft references in least-recently-used order, evicting the
 * oldest entry once the count reaches limit; entries may read back as null after the garbage
 * collector clears them.
 */
package com.tencent.tv.core.web

import com.tencent.tv.core.log.TVLog
import com.tencent.tv.core.utils.getSoftValue
import java.lang.ref.SoftReference
import java.util.LinkedHashMap

class TVWebCacheManager(private val limit: Int) {

    companion object {
        private const val TAG = "TVWebCacheManager"
    }

    // access order, so the first key is the least recently used one
    private val cachePoll = LinkedHashMap<String, SoftReference<TVWebView>>(limit, 0.75f, true)

    fun addCache(tag: String, web: TVWebView) {
        // A second add for a tag already present is ignored, so the earlier view stays cached.
        if (cachePoll.containsKey(tag)) {
            TVLog.d(TAG, "addCache has the web tag == $tag")
            return
        }
        // With limit 2 and tags a, b cached, adding c evicts a, unless a was read after b was
        // added.
        if (cachePoll.size >= limit) {
            val remove = cachePoll.keys.first().getSoftValue()
            TVLog.d(TAG, "addCache remove first web tag == $remove")
            cachePoll.remove(remove)
        }
        cachePoll[tag] = SoftReference(web)
        TVLog.d(TAG, "addCache tag == $tag")
    }

    fun getCache(tag: String, removeCache: Boolean = false): TVWebView? {
        TVLog.d(TAG, "getCache tag == $tag")
        if (removeCache) {
            TVLog.d(TAG, "getCache with remove tag == $tag")
            return cachePoll.remove(tag)?.get().apply {
                if (this == null) {
                    TVLog.d(TAG, "getCache null the web tag == $tag")
                }
            }
        }
        TVLog.d(TAG, "getCache not remove tag == $tag")
        // Reading without removal counts as an access and moves the entry to the most recently
        // used end.
        return cachePoll.get(tag)?.get().apply {
            if (this == null) {
                TVLog.d(TAG, "getCache null the web tag == $tag")
            }
        }
    }

    fun release() {
        cachePoll.clear()
    }

}
