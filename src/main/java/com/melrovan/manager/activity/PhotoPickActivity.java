/*
 * Lets the user take one image from the camera or the gallery, optionally passed through the
 * system crop activity at a 1:1 ratio, and returns it as a File in the IMAGE_RESULT extra. A
 * button click starts the camera or the gallery. onActivityResult routes each reply by request
 * code and either returns the file or calls cropImage, whose reply comes back under
 * CODE_CROP_IMAGE. mImageFile and mCropFile hold the output paths given to the camera and crop
 * apps between those calls and are kept in the saved state. A cancel at any step, or a touch that
 * no child view takes, closes the picker.
 */
package com.melrovan.manager.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.melrovan.manager.R;
import com.melrovan.manager.utils.FileUtils;
import com.melrovan.manager.utils.ImageUtils;
import com.melrovan.manager.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PhotoPickActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which launched activity is replying.
	 */
	public final static int CODE_TAKE_IMAGE = 410;
	public final static int CODE_PICK_IMAGE = 411;
	public final static int CODE_CROP_IMAGE = 412;
	/**
	 * Extra keys: IMAGE_RESULT carries the returned File, and IS_CROP_IMAGE asks for the crop
	 * step.
	 */
	public final static String IMAGE_RESULT = "extraImageResult";
	public final static String IS_CROP_IMAGE = "extraIsCropImage";

	private File mImageFile;
	private File mCropFile;
	private int mAspectX;
	private int mAspectY;
	private boolean isCropImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pick);

		findViewById(R.id.use_camera).setOnClickListener(this);
		findViewById(R.id.use_album).setOnClickListener(this);

		isCropImage = getIntent().getBooleanExtra(IS_CROP_IMAGE, false);
		mAspectX = 1;
		mAspectY = 1;
		// The files asked of the camera or crop app outlive a picker that the system recreated.
		if (savedInstanceState != null) {
			mImageFile = (File) savedInstanceState.getSerializable("imageFile");
			mCropFile = (File) savedInstanceState.getSerializable("cropFile");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("imageFile", mImageFile);
		outState.putSerializable("cropFile", mCropFile);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.use_camera:
				openCamera();
				break;
			case R.id.use_album:
				openAlbum();
				break;
			default:
				break;
		}
	}

	private void openAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, CODE_PICK_IMAGE);
	}

	private void openCamera() {
		if (FileUtils.isSDMounted()) {
			File imageFile = FileUtils.getSystemPictureFile(this);
			imageFile = new File(imageFile, ImageUtils.generateTempImageFileName());
			if (!imageFile.getParentFile().exists()) {
				imageFile.mkdirs();
			}
			if (imageFile.exists()) {
				imageFile.delete();
			}
			// Kept so that onActivityResult can find the photo: the camera writes to the
			// EXTRA_OUTPUT path, and the reply is read from this file.
			mImageFile = imageFile;
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(intent, CODE_TAKE_IMAGE);
			} catch (Exception e) {
				Utils.showToast("无法启动相机");
			}
		} else {
			Utils.showToast("SD卡不可用，请检查后重试");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel from the camera, gallery or crop app ends the picker with RESULT_CANCELED. Any
		// other non-OK code shows a toast and finishes without setting a result.
		if (resultCode == RESULT_CANCELED) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		} else if (resultCode != RESULT_OK) {
			Utils.showToast("获取图片失败");
			finish();
			return;
		}
		if (requestCode == CODE_PICK_IMAGE) { // album
			// A missing intent or URI returns without finishing, which leaves the picker open.
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if (uri == null) {
				return;
			}
			if (isCropImage) {
				cropImage(uri);
			} else {
				// Without cropping, the picked image is copied into a new file so the caller
				// always receives a File. If the save fails or an exception is thrown, a toast
				// says so and the activity stays open with no result.
				Bitmap bitmap;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					File picFile = FileUtils.getSystemPictureFile(this);
					String fileName = ImageUtils.generateTempImageFileName();
					File imagePath = new File(picFile, fileName);
					if(!imagePath.getParentFile().exists()) {
						imagePath.getParentFile().mkdirs();
					}
					if (ImageUtils.saveBitmap2File(bitmap, imagePath)) {
						setResult(imagePath);
					} else {
						Utils.showToast("获取图片失败");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Utils.showToast("获取图片失败");
				} catch (IOException e) {
					e.printStackTrace();
					Utils.showToast("获取图片失败");
				}
			}
		} else if (requestCode == CODE_TAKE_IMAGE) { // camera
			if (FileUtils.isSDMounted()) {
				if (isCropImage) {
					// The captured photo is read from mImageFile, which openCamera sets or
					// onCreate restores.
					cropImage(Uri.fromFile(mImageFile));
				} else {
					setResult(mImageFile);
				}
			} else {
				Utils.showToast("SD卡不可用，请检查后重试");
			}
		} else if (requestCode == CODE_CROP_IMAGE) {
			// mCropFile is the output path that cropImage gave to the crop app.
			if (FileUtils.isSDMounted() && mCropFile.exists()) {
				setResult(mCropFile);
			} else {
				Utils.showToast("SD卡不可用，请检查后重试");
			}
		}
	}

	private void cropImage(Uri uri) {
		File imageFile = FileUtils.getSystemPictureFile(this);
		imageFile = new File(imageFile, ImageUtils.generateTempImageFileName());
		if (!imageFile.getParentFile().exists()) {
			imageFile.mkdirs();
		}
		if (imageFile.exists()) {
			imageFile.delete();
		}
		// Set before launching so the CODE_CROP_IMAGE reply knows where the crop app wrote.
		mCropFile = imageFile;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", mAspectX);
		intent.putExtra("aspectY", mAspectY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CODE_CROP_IMAGE);
	}

	/**
	 * Ends the picker with RESULT_OK and the File as a Serializable extra under IMAGE_RESULT;
	 * every successful path goes through here.
	 */
	private void setResult(File result) {
		Intent data = new Intent();
		data.putExtra(IMAGE_RESULT, result);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
