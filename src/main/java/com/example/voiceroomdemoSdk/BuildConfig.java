package com.example.voiceroomdemoSdk;

public final class BuildConfig {
}
