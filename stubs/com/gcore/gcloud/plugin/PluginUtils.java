/*
 * Stand-in for the GCloud SDK's plugin loader (com.gcore.gcloud.plugin.PluginUtils; not served by any
 * registry), the superclass of com.tencent.gcloud.plugin.PluginUtils. Empty: the subclass calls none of its members.
 */
package com.gcore.gcloud.plugin;

public class PluginUtils {
}
