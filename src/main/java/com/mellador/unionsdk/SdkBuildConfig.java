/*
 * Holds fixed build constants for the SDK; UnionSdkUtils.getUnionSdkVersion returns versionName as
 * the SDK version.
 */
package com.mellador.unionsdk;

public final class SdkBuildConfig {
	public static final String packageName = "com.mellador.unionsdk";
	public static final String buildType = "release";
	public static final String flavor = "";
	public static final String versionName = "3.3.0.6";
	public static final int versionCode = 2;
	public static final boolean debug = false;
}
