/*
 * Holds device checks run under the Android JUnit 3 test runner. Only testSD starts with "test",
 * so the runner calls it alone; getDate and isExists are plain helpers that log results.
 */
package com.albetia.microdoctor.test;

import android.os.Environment;
import android.test.AndroidTestCase;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Test extends AndroidTestCase {
	/**
	 * Adds 8 days to the current time; e.g. from 2-03-28 the calendar rolls over into April. The
	 * date is logged as yyyy-MM-dd, and the full Date, including time of day, is returned.
	 */
	public Date getDate() {
		Date data = new Date();

		GregorianCalendar calendar = new GregorianCalendar();

		calendar.setTime(data);

		calendar.add(Calendar.DATE, 8);// 把日期往后增加八天.整数往后推,负数往前移动

		data = calendar.getTime(); // 这个时间就是日期往后推八天的结果

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

		String dateString = formatter.format(data);
		Log.i("xiao", "date==" + dateString);
		return data;
	}

	public boolean isExists() {
		// The path is logged before the state check, so it appears even when storage is not
		// mounted.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		Log.i("xiao", "路径==" + path);
		// Only the MEDIA_MOUNTED state counts, so mounted read-only storage returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.i("xiao", "存在==");
			return true;
		}
		return false;
	}

	// 获取路径后面 加 文件
	public void testSD() {
		// Test sd card
		File extFile = Environment.getExternalStorageDirectory();
		Log.i("chen", "file exist:" + extFile.exists() + ",read:"
				+ extFile.canRead() + ",write:" + extFile.canWrite());
		// Make dir
		String newPath = extFile.getAbsolutePath() + "/" + "1/";
		// Creates a folder named "1" under external storage; mkdirs also builds missing parents
		// and returns false if creation fails, which is only logged, so the test never fails on
		// it.
		File newFile = new File(newPath);
		if (!newFile.exists()) {
			boolean isMake = newFile.mkdirs();
			Log.i("chen", "make dir:" + isMake);
		}

	}

}
