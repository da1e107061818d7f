package com.albetia.microdoctor.constant;

import android.os.Environment;

/**
 * 常量
 */
public class ConstantParam {
	/**
	 * 应用的存储目录，以 / 结尾
	 */
	public static final String BASE_CACHR_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MicroDoctor/";
	/**
	 * 图片缓存和保存目录，以 / 结尾
	 */
	public static final String IMAGE_SAVE_CACHE = BASE_CACHR_DIR + "image/";
}
