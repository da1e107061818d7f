/*
 * Initializes the Baidu Map SDK with the application context once the application is created.
 */
package com.albetia.microdoctor;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

/**
 *  继承Application类用来初始化百度地图的sdk工具包
 */
public class MicroDoctorApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(getApplicationContext());
	}
}
