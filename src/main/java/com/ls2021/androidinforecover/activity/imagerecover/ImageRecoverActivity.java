/*
 * Lets the user pick one photo, checks it on the device, uploads it, asks the server to enhance
 * it, and then offers to save the enhanced result to the gallery. Control runs from the picker
 * area to a permission check, then ImageSelector, then the checks in onActivityResult, then
 * Handler message 1, then startUploadImageFile, then request code 72 through doInBackground and
 * onSuccess, which shows the result and reveals the save button. State passes between steps
 * through three string fields: the local path, the uploaded URL and the result URL, each filled by
 * the step before. Saving downloads the result URL through the shared DownloadManager and inserts
 * the decoded bitmap into MediaStore.
 */
package com.ls2021.androidinforecover.activity.imagerecover;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ls2021.androidinforecover.R;
import com.ls2021.androidinforecover.ZZApplication;
import com.ls2021.androidinforecover.activity.BaseActivity;
import com.ls2021.androidinforecover.activity.VipPayActivity;
import com.ls2021.androidinforecover.util.FileToBitmap;
import com.ls2021.androidinforecover.util.PermissionsUtils;
import com.ls2021.androidinforecover.util.SharedPreferencesSettings;
import com.ls2021.androidinforecover.util.StatusBarCompat;
import com.ls2021.androidinforecover.util.log.Logger;
import com.ls2021.androidinforecover.util.network.download.DownLoadCallback;
import com.ls2021.androidinforecover.util.network.download.DownloadManager;
import com.ls2021.androidinforecover.util.network.http.HttpException;
import com.ls2021.androidinforecover.widgets.DialogMaker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片信息恢复
 */
public class ImageRecoverActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_left;
	private RelativeLayout rl_left_back;
	private TextView tv_base_title;

	/**
	 * Horizontal download progress dialog, rebuilt on every save click and driven by the download
	 * callback.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Made visible by onSuccess once an enhanced image URL has arrived; its click starts the
	 * download.
	 */
	private Button btn_save;
	private ImageView iv_result;

	private RelativeLayout rl_tip_select_image;

	/**
	 * Preference store read by isVip for the vipState key.
	 */
	private SharedPreferencesSettings sps;

	/**
	 * Local path of the picked image, set in onActivityResult and read by the upload; cleared when
	 * the file turns out to be missing.
	 */
	String imagePath = "";
	/**
	 * URL returned by the upload, passed to the enhance call in doInBackground.
	 */
	String imageUrl = "";

	/**
	 * Enhanced image URL parsed in onSuccess; both download branches fetch this URL.
	 */
	String resultImageUrl = "";

	/**
	 * Registers with the application, tints the status bar, and routes clicks on the back
	 * controls, the picker area and the save button to onClick.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_recover);
		ZZApplication.getInstance().addActivity(this);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.de_title_bg));
		sps = new SharedPreferencesSettings(this);
		rl_left_back = findViewById(R.id.rl_left_back);
		tv_base_title = findViewById(R.id.tv_base_title);
		tv_base_title.setText("照片恢复清晰");
		iv_left = findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		rl_left_back.setOnClickListener(this);
		rl_tip_select_image = findViewById(R.id.rl_tip_select_image);
		rl_tip_select_image.setOnClickListener(this);
		btn_save = findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);
		iv_result = findViewById(R.id.iv_result);
	}

	/**
	 * Handles request code 72 by sending the uploaded imageUrl to the enhance call with the fixed
	 * arguments "png" and "LogC"; any other code returns null, which onSuccess ignores.
	 */
	@Override
	public Object doInBackground(int requestCode, String id) throws HttpException {
		Object obj = null;
		switch (requestCode) {
			case 72:
				obj = action.aliEnhanceImageColor(imageUrl, "png", "LogC");
				break;
		}
		return obj;
	}

	/**
	 * Closes the loading dialog opened by the handler. For code 72 it expects code 200 and a data
	 * field that is parsed as JSON twice before imageURL is read; getString returns the text form,
	 * so each level may be an embedded JSON string or an object. A non-200 code shows the server
	 * message, and any parse error shows a generic failure toast.
	 */
	@Override
	public void onSuccess(int requestCode, Object result) {
		DialogMaker.dismissProgressDialog();
		if (result == null)
			return;
		switch (requestCode) {
			case 72:
				try {
					String returnStr = (String) result;
					JSONObject object = new JSONObject(returnStr);
					if (object.getInt("code") == 200) {
						String objStr = object.getString("data");
						try {
							JSONObject temObj = new JSONObject(objStr);
							String objStr2 = temObj.getString("data");
							JSONObject temObj2 = new JSONObject(objStr2);
							// Stored so the save button later downloads this same URL.
							resultImageUrl = temObj2.getString("imageURL");
							Glide.with(this).load(resultImageUrl).into(iv_result);
							btn_save.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * Failures only close the loading dialog; no message is shown here.
	 */
	@Override
	public void onFailure(int requestCode, int state, Object result) {
		DialogMaker.dismissProgressDialog();
	}

	/**
	 * A missing or empty vipState counts as "0"; "0" means not VIP, and any other value, such as
	 * "1" or "2", means VIP.
	 */
	public boolean isVip() {
		String vipState = sps.getPreferenceValue("vipState", "");
		vipState = (TextUtils.isEmpty(vipState)) ? "0" : vipState;
		if ("0".equals(vipState))
			return false;
		else
			return true;
	}

	/**
	 * The picker area asks for storage and camera permissions first. The save button downloads
	 * resultImageUrl; when ZZApplication.isShowAd is true only VIP users download and others go to
	 * VipPayActivity. Both download branches build the same dialog and callback.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_tip_select_image: {
				String[] permissions = new String[]{
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.CAMERA,
						Manifest.permission.WRITE_EXTERNAL_STORAGE};
				PermissionsUtils.getInstance().chekPermissions(this, permissions, permissionsResult);
			}
			break;
			case R.id.btn_save: {
				if (ZZApplication.isShowAd) {
					if (isVip()) {
						try {
							mProgressDialog = new ProgressDialog(ImageRecoverActivity.this);
							mProgressDialog.setTitle("提示");
							mProgressDialog.setMessage("下载中, 请稍后...");
							mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							mProgressDialog.setCancelable(false);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// setDownLoadCallback runs before addHandler, so the callback is already
						// installed when the URL is handed over.
						DownloadManager manager = DownloadManager.getInstance();
						manager.setDownLoadCallback(new DownLoadCallback() {
							// Each progress report sets the maximum to totalSize, shows the dialog
							// (it is first shown here, not when built) and moves the bar to
							// bytesWritten; for example, 51200 of 204800 bytes fills a quarter of
							// the bar.
							@Override
							public void onLoading(String url, int bytesWritten, int totalSize) {
								super.onLoading(url, bytesWritten, totalSize);
								Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
								try {
									mProgressDialog.setMax(totalSize);
									mProgressDialog.show();
									mProgressDialog.setIndeterminate(false);
									mProgressDialog.setProgress(bytesWritten);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onSuccess(String url, String filePath) {
								super.onSuccess(url, filePath);
								Logger.e("xxx", "onSuccess=" + url + "/" + filePath);
								try {
									//下载完成
									mProgressDialog.dismiss();

									// Screen size bounds the decode, so the saved bitmap is sized
									// for the display rather than kept at full resolution.
									DisplayMetrics dm = new DisplayMetrics();
									getWindowManager().getDefaultDisplay().getMetrics(dm);
									int screenWidth = dm.widthPixels;
									int screenHeight = dm.heightPixels;
									//按屏幕尺寸读取下载的图片并存入相册
									Bitmap bitmapFromFile = FileToBitmap.getBitmapFromFile(new File(filePath), screenWidth, screenHeight);

									// A millisecond timestamp plus .jpg gives each gallery insert
									// its own title.
									String title = System.currentTimeMillis() + ".jpg";

									MediaStore.Images.Media.insertImage(ImageRecoverActivity.this.getApplicationContext().getContentResolver(), bitmapFromFile, title, "");

									showTipsDialog();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							// A failure shows the manager's message and closes the progress
							// dialog.
							@Override
							public void onFailure(String url, String msg) {
								super.onFailure(url, msg);
								Toast.makeText(ImageRecoverActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
								Logger.e("xxx", "onFailure=" + url + "/" + msg);
								try {
									mProgressDialog.dismiss();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						manager.addHandler(resultImageUrl);


					} else {
						// Under isShowAd, non-VIP users go to the payment screen instead of
						// downloading.
						startActivity(new Intent(this, VipPayActivity.class));
					}
				} else {
					// Without isShowAd the same download runs for every user.
					try {
						mProgressDialog = new ProgressDialog(ImageRecoverActivity.this);
						mProgressDialog.setTitle("提示");
						mProgressDialog.setMessage("下载中, 请稍后...");
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						mProgressDialog.setCancelable(false);
					} catch (Exception e) {
						e.printStackTrace();
					}

					DownloadManager manager = DownloadManager.getInstance();
					manager.setDownLoadCallback(new DownLoadCallback() {
						@Override
						public void onLoading(String url, int bytesWritten, int totalSize) {
							super.onLoading(url, bytesWritten, totalSize);
							Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
							try {
								mProgressDialog.setMax(totalSize);
								mProgressDialog.show();
								mProgressDialog.setIndeterminate(false);
								mProgressDialog.setProgress(bytesWritten);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onSuccess(String url, String filePath) {
							super.onSuccess(url, filePath);
							Logger.e("xxx", "onSuccess=" + url + "/" + filePath);
							try {
								//下载完成
								mProgressDialog.dismiss();

								DisplayMetrics dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(dm);
								int screenWidth = dm.widthPixels;
								int screenHeight = dm.heightPixels;
								//按屏幕尺寸读取下载的图片并存入相册
								Bitmap bitmapFromFile = FileToBitmap.getBitmapFromFile(new File(filePath), screenWidth, screenHeight);

								String title = System.currentTimeMillis() + ".jpg";

								MediaStore.Images.Media.insertImage(ImageRecoverActivity.this.getApplicationContext().getContentResolver(), bitmapFromFile, title, "");

								showTipsDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(String url, String msg) {
							super.onFailure(url, msg);
							Toast.makeText(ImageRecoverActivity.this.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							Logger.e("xxx", "onFailure=" + url + "/" + msg);
							try {
								mProgressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					manager.addHandler(resultImageUrl);
				}
			}
			break;
			case R.id.iv_left:
			// Both back controls close the screen.
			case R.id.rl_left_back: {
				finish();
			}
			break;
		}
	}

	/**
	 * Forwards the permission result to PermissionsUtils, which was given permissionsResult when
	 * chekPermissions began the check.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * On grant, opens a single-image picker that allows the camera, with request code 1, which
	 * onActivityResult matches; a denial does nothing.
	 */
	PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
		@Override
		public void passPermissons() {
			ImageSelector.builder()
					.useCamera(true)
					.setSingle(true)
					.onlyImage(true)
					.isTagging(false)
					.setMaxSelectCount(1)
					.setViewImage(true)
					.start(ImageRecoverActivity.this, 1);
		}

		@Override
		public void forbitPermissons() {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks run in order: pixel size, file size, extension, existence. The first failure
		// shows a toast and returns before the upload. An empty result list keeps the previous
		// imagePath.
		if (requestCode == 1 && null != data) {
			ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
			if (resultList.size() > 0) {
				imagePath = resultList.get(0);
			}
			//宽或高超过3000像素时提示，不能提交

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				//设置这个值可以让方法不真正解析图片，但能获取到图片的大小
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);
				// 通过get方法获取图片对应的属性
				int height = options.outHeight;
				int width = options.outWidth;
				Log.e("xxx", "通过bitmap获取到的图片大小width:" + width + "height" + height);
				// Either side over 3000 rejects the image: 4000x2000 fails, while 3000x3000
				// passes.
				if ((height > 3000 || width > 3000)) {
					Toast.makeText(ImageRecoverActivity.this, "图片像素（宽度:" + width + "高度:" + height + "）超过像素(3000,3000)要求", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				long size = getFileSize(new File(imagePath));
				Log.e("xxx", "getFileSize.size==:" + size);
				// 10485760 bytes is 10 × 1024 × 1024, which is 10 MiB. A missing file reports 0
				// and passes here, leaving the existence check to catch it.
				if (size > 10485760L) {
					Toast.makeText(ImageRecoverActivity.this, "图片超过了文件大小要求", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Lower-casing makes the match case-insensitive, so IMG_1.JPG passes. contains
				// accepts the extension anywhere in the path, not only at the end.
				if (imagePath.toLowerCase().contains(".jpg") || imagePath.toLowerCase().contains(".png") || imagePath.toLowerCase().contains(".jpeg") || imagePath.toLowerCase().contains(".bmp")) {
				} else {
					Toast.makeText(ImageRecoverActivity.this, "图片格式不支持", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only an existing file is handed to the handler; otherwise the path is cleared so a
			// stale value is not kept.
			boolean fileExist = new File(imagePath).exists();
			if (fileExist)
				mHandle.sendEmptyMessage(1);
			else {
				imagePath = "";
				Toast.makeText(ImageRecoverActivity.this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
			}


		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Message 1 shows the loading dialog, which onSuccess, onFailure or the upload error paths
	 * later close, and then starts the upload.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					DialogMaker.showProgressDialog(ImageRecoverActivity.this, getString(R.string.text_loading), false);
					//图片上传
					startUploadImageFile();
				}
				break;
			}

		}
	};

	/**
	 * Posts imagePath as the multipart field "file" with a 30 000 ms timeout. On code 200 it takes
	 * fileUrl from the first element of the data array into imageUrl and issues request 72. A
	 * non-200 code, an absent or empty array, or a parse error closes the loading dialog and shows
	 * a toast.
	 */
	public void startUploadImageFile() {
		// 上传文件
		RequestParams mParam = new RequestParams();
		mParam.addBodyParameter("file", new File(imagePath));
		HttpUtils mHttpUtils = new HttpUtils(30 * 1000);
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				ZZApplication.serverUrl + "/file/uploadFileShangHai?",
				mParam, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("xxx", "responseInfo.result-->" + responseInfo.result);
						String re = "" + responseInfo.result;
						try {
							JSONObject mJsonObject = new JSONObject(re);
							if (mJsonObject.getInt("code") == 200) {
								JSONArray array = mJsonObject.optJSONArray("data");
								JSONObject obj = array.getJSONObject(0);
								imageUrl = obj.getString("fileUrl");
								request(72);
							} else {
								DialogMaker.dismissProgressDialog();
								Toast.makeText(ImageRecoverActivity.this, mJsonObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							DialogMaker.dismissProgressDialog();
							Toast.makeText(ImageRecoverActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String s) {
						DialogMaker.dismissProgressDialog();
						Toast.makeText(ImageRecoverActivity.this, s, Toast.LENGTH_SHORT).show();
						Log.e("xxx", "ReviseInfoActivity.startUploadImageFile.onFailure s" + s);
					}

					// Upload progress is only passed to the base callback; no progress is shown.
					@Override
					public void onLoading(long total, long current,
										  boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
				});
	}

	/**
	 * Compresses at JPEG quality 100 and returns Base64 text; the DEFAULT flag wraps the output
	 * with line breaks.
	 */
	public String bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//将bitmap放入字节数组流中
		byte[] bytes = bos.toByteArray();//将bitmap转换成字节数组

		return Base64.encodeToString(bytes, Base64.DEFAULT);//编码
	}

	/**
	 * Decodes at full size with no sampling; decodeFile returns null when the file cannot be
	 * decoded.
	 */
	public Bitmap file2Bitmap(String picPath) {
		//根据图片的filepath获取到一个bitmap实例
		return BitmapFactory.decodeFile(picPath);
	}


	/**
	 * Shows a prompt that cannot be cancelled by tapping outside; its positive button opens
	 * VipPayActivity. The negative button's empty listener still closes the dialog, since dialog
	 * buttons dismiss by default.
	 */
	private void showNormalDialog2(String message) {
		final AlertDialog.Builder normalDialog =
				new AlertDialog.Builder(ImageRecoverActivity.this);
		normalDialog.setTitle("提示");
		normalDialog.setMessage(message);
		normalDialog.setCancelable(false);
		normalDialog.setPositiveButton("去开通",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//跳转去vip界面
						Intent intent = new Intent(ImageRecoverActivity.this, VipPayActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
		normalDialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// 显示
		normalDialog.show();
	}

	/**
	 * Confirms the gallery save; its only button just closes the dialog.
	 */
	private void showTipsDialog() {
		android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
		dialog.setTitle("提示");
		dialog.setMessage("图片下载完成，已保存到手机相册");
		dialog.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.show();
	}

	//获取文件大小
	private long getFileSize(File f) throws Exception {
		// Returns 0 for a missing file; otherwise returns available() on a freshly opened stream,
		// which is the byte count still readable. try-with-resources closes the stream.
		long size = 0;
		if (f.exists()) {
			try (FileInputStream fis = new FileInputStream(f)) {
				size = fis.available();
			}
		} else {
			Log.e("xxx", "获取文件大小不存在!");
		}
		return size;
	}

}
