/*
 * Lets a subclass get one image as a local file. showSelectPhotoWindow opens a bottom popup. The
 * camera choice writes straight to savePath, and the album choice picks an image that
 * onActivityResult copies to savePath. Both end in onImageSelectFinish with savePath and the
 * result intent. The request codes tell the two results apart.
 */
package com.albetia.utils.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.albetia.microdoctor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A bottom window to take a photo or pick one from the album. The image ends up as a file at
 * savePath (set by the subclass before showing the window) and is handed to onImageSelectFinish.
 */
public abstract class BaseImageActivity extends BaseDataActivity {
	/**
	 * These codes only tell this class's two results apart in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 10, REQUEST_ALBUM = 11;
	/**
	 * savePath must be set before either button is used; the camera, the album copy and the
	 * callback all use it.
	 */
	protected String savePath;
	private PopupWindow photoWindow;
	private View.OnClickListener windowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every button closes the window first, and cancel does nothing else.
			photoWindow.dismiss();
			switch (v.getId()) {
			case R.id.tv_window_camera:
				File file = new File(savePath);
				// The camera app cannot create missing directories, so they are made first.
				file.getParentFile().mkdirs();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera saves the full image to this file, so the result is read from
				// savePath and not from the returned intent.
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(camera, REQUEST_CAMERA);
				break;
			case R.id.tv_window_album:
				Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(album, REQUEST_ALBUM);
				break;
			}
		}
	};

	/**
	 * The app only passes false (take the image as it is); nothing else is supported.
	 */
	protected void showSelectPhotoWindow(boolean flag) {
		// The window is built once and reused on later calls.
		if (photoWindow == null) {
			View view = View.inflate(context, R.layout.window_select_photo, null);
			view.findViewById(R.id.tv_window_camera).setOnClickListener(windowListener);
			view.findViewById(R.id.tv_window_album).setOnClickListener(windowListener);
			view.findViewById(R.id.tv_window_cancel).setOnClickListener(windowListener);
			photoWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background drawable is what lets a touch outside the window close it.
			photoWindow.setBackgroundDrawable(new ColorDrawable(0));
			photoWindow.setOutsideTouchable(true);
		}
		photoWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	protected abstract void onImageSelectFinish(String imagePath, Intent data);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or album result does nothing, and onImageSelectFinish is not called.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			onImageSelectFinish(savePath, data);
		} else if (requestCode == REQUEST_ALBUM) {
			// the picked image is copied to savePath so the caller always gets a local file
			try {
				new File(savePath).getParentFile().mkdirs();
				// The picked image is streamed through an 8 KB buffer into savePath, replacing any
				// file already there.
				InputStream is = getContentResolver().openInputStream(data.getData());
				OutputStream os = new FileOutputStream(savePath);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
				os.close();
				is.close();
				onImageSelectFinish(savePath, data);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure only a toast appears, and onImageSelectFinish is not called.
				showToast(R.string.select_photo_failed);
			}
		}
	}
}
