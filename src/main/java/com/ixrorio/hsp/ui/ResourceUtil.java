/*
 * Looks up resources of the app's package by name and type, then reads them through the SDK's
 * application context.
 */
package com.ixrorio.hsp.ui;

import android.content.Context;

import com.ixrorio.hsp.HSPCore;

/**
 * The app's resources, found by name.
 */
public final class ResourceUtil {
	public static int getLayout(String name) {
		return getId(name, "layout");
	}

	public static String getString(String name) {
		return HSPCore.getInstance().getContext().getResources().getString(getId(name, "string"));
	}

	public static boolean getBoolean(String name) {
		return HSPCore.getInstance().getContext().getResources().getBoolean(getId(name, "bool"));
	}

	/**
	 * getIdentifier returns 0 when no such resource exists; getString or getBoolean then throw
	 * Resources.NotFoundException.
	 */
	private static int getId(String name, String type) {
		Context context = HSPCore.getInstance().getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
