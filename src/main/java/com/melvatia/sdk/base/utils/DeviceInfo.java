/*
 * Exposes android.os.Build fields as constants read at class initialization, and reads the preview
 * SDK number once on demand.
 */
package com.melvatia.sdk.base.utils;

import android.annotation.TargetApi;
import android.os.Build;

public class DeviceInfo
{
	/**
	 * -1 means not read yet; after the first call it holds PREVIEW_SDK_INT or 0.
	 */
	private static int cachedPreviewSdk = -1;

	/**
	 * Nested class, so these version fields are read only when it is first used.
	 */
	public static final class VersionInfo
	{
		public static final int sdkInt = Build.VERSION.SDK_INT;
		public static final String release = Build.VERSION.RELEASE;
	}
	
	public static final String brand = Build.BRAND;
	public static final String manufacturer = Build.MANUFACTURER;
	public static final String cpuAbi = Build.CPU_ABI;
	public static final String device = Build.DEVICE;
	public static final String model = Build.MODEL;
	public static final String fingerprint = Build.FINGERPRINT;
	public static final String product = Build.PRODUCT;
	
	@TargetApi(23)
	public static int getPreviewSdkInt()
	{
		// Returns the cached value on every call after the first.
		if (cachedPreviewSdk != -1) {
			return cachedPreviewSdk;
		}
		try
		{
			// PREVIEW_SDK_INT exists only from API 23. On older devices the field access throws,
			// and 0 is cached instead.
			cachedPreviewSdk = Build.VERSION.PREVIEW_SDK_INT;
		}
		catch (Throwable e)
		{
			cachedPreviewSdk = 0;
		}
		return cachedPreviewSdk;
	}
}
