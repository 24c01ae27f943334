// Stand-in for the VK SDK's scopes (com.vk.api.sdk.auth; no registry serves the SDK).
package com.vk.api.sdk.auth;

public enum VKScope {
    NOTIFY, FRIENDS, PHOTOS, AUDIO, VIDEO, STORIES, PAGES, STATUS, NOTES, MESSAGES, WALL, ADS, OFFLINE,
    DOCS, GROUPS, NOTIFICATIONS, STATS, EMAIL, MARKET
}
