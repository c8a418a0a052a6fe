/*
 * Plain holder for an app's package name, app id and APK name; each starts as an empty string, so
 * getters return "" until a setter replaces it.
 */
package com.welvidor.natives.zcommon.entity;

public class AppInfo {
	String packageName = "";
	String appID = "";
	String apkName = "";
	public String getApkName() {
		return apkName;
	}
	public String getAppID() {
		return appID;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setApkName(String apkName) {
		this.apkName = apkName;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
