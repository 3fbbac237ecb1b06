/*
 * Presents a share sheet whose window, options and actions are driven by intent extras. findViews
 * reads the extras, sizes the window, fills the grid through getData and, for type "2", shows the
 * passed image over a blurred background. A grid click routes by item id: saving or image sharing
 * downloads shareImageUrl in shareImageToWX, and page sharing downloads the thumbnail in
 * shareToWX. Shares from both end in shareToWechatWithType, which hands the parameters to
 * ShareSDK. The type field is read by getData, isShareImage and the click handler, so findViews
 * assigns it before the grid is built.
 */
package com.evtevel.dianwu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvToastUtil;
import com.lanverix.commonlib.util.ScreenUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.evtevel.dianwu.R;
import com.evtevel.dianwu.base.AppBaseActivity;
import com.evtevel.dianwu.util.BlurBuilderUtils;
import com.evtevel.dianwu.util.FileUtils;
import com.evtevel.dianwu.util.ImageLoader;
import com.evtevel.dianwu.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends AppBaseActivity {

	private GridView gridView;
	private List<Map<String, Object>> data_list;
	private SimpleAdapter sim_adapter;

	private static final String TAG = "ShareActivity";

	private RoundedImageView ivShare;
	private ImageView bgBlur;
	
	private TextView btnCloseOne;

	private String title = "";
	private String description = "";
	private String imageUrl = "";
	private String linkUrl = "";
	private int appoint = -1;
	// 分享类型，"0"：分享网页
	private String type = "2";
	// 待分享的图片
	private String shareImageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void findViews() {
		
		setContentView(R.layout.activity_share);
		
		// 从Intent中读取分享参数
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		description = intent.getStringExtra("description");
		imageUrl = intent.getStringExtra("imageUrl");
		linkUrl = intent.getStringExtra("linkUrl");
		String strAppoint = intent.getStringExtra("appoint");
		if (strAppoint != null) {
			appoint = Integer.valueOf(strAppoint);
		}

		// "2"时，是分享透传的图片URL
		type = intent.getStringExtra("type");
		shareImageUrl = intent.getStringExtra("shareImageUrl");

		Log.i(TAG, "====================================");
		Log.i(TAG, "分享参数");
		Log.i(TAG, title + "," + description + "," + imageUrl + "," + linkUrl + "," + strAppoint + "," + type + "," + shareImageUrl);
		Log.i(TAG, "====================================");

		Window win = this.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		
		DisplayMetrics dm=new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);//当前分辨率下的尺寸 
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		
		EvLog.i(TAG, "屏幕宽度:" + screenWidth);
		EvLog.i(TAG, "屏幕高度" + screenHeight);

		// 使用屏幕顶部作为基准边
		int offset = 0;
		int addHeight = 0;

		// With offset and addHeight at zero, type "2" and null keep a window spanning the real
		// screen height, less dip2px of 0 dp.
		int height = screenHeight - ScreenUtils.dip2px(getApplicationContext(), 0) - offset + addHeight;
		
		if(type != null && !type.equalsIgnoreCase("2")) {
			height = ScreenUtils.dip2px(getApplicationContext(), 95);
		}

		// MENU从底部顶出
		int y = screenHeight - height - offset;

		lp.width = screenWidth; // 设置窗口宽度为充满全屏
		lp.height = height; // 窗口高度
		lp.y = y;

		win.setAttributes(lp);

		gridView = (GridView) findViewById(R.id.gridView);
		data_list = new ArrayList<Map<String, Object>>();
		getData();

		String[] from = { "image", "text" };
		int[] to = { R.id.image, R.id.text };

		sim_adapter = new SimpleAdapter(this, data_list, R.layout.share_item, from, to);

		gridView.setAdapter(sim_adapter);

		// 设置GridView的点击事件--->start
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes data_list in adapter order, and the save item may be
				// absent. The switch therefore uses the stored "id" string, parsed back to an int,
				// rather than the position.
				Map<String, Object> item = data_list.get(position);
				int itemId = Integer.parseInt((String) item.get("id"));
				switch (itemId) {
				case 0: // 保存本地
					// An empty or null shareImageUrl makes the save item do nothing.
					if (shareImageUrl == null || shareImageUrl.length() == 0) {
					} else {
						// 保存本地
						shareImageToWX(shareImageUrl, -1);
					}
					break;
				case 1: // 微信好友
					// Any type other than null or "0" shares the downloaded image; otherwise a web
					// page is shared with title, description, thumbnail and link.
					if (isShareImage()) {
						shareImageToWX(shareImageUrl, 0);
					} else {
						shareToWX(title, description, imageUrl, linkUrl, 0);
					}
					break;
				case 2: // 朋友圈
					if (isShareImage()) {
						shareImageToWX(shareImageUrl, 1);
					} else {
						shareToWX(title, description, imageUrl, linkUrl, 1);
					}
					break;
				}
			}
		});
		// 设置GridView的点击事件--->end

		ivShare = (RoundedImageView) findViewById(R.id.iv_share);
		bgBlur = findViewById(R.id.iv_bg_blur);
		btnCloseOne = findViewById(R.id.btn_close_one);

		btnCloseOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 显示透传过来的图片
		if (type != null && type.equalsIgnoreCase("2")) {
			ivShare.setVisibility(View.VISIBLE);
            btnCloseOne.setVisibility(View.VISIBLE);
			EvLog.e(TAG, "@@@@加载图片:" + shareImageUrl);
			// The placeholder shows until the bitmap arrives; the fetched image is kept in Glide's
			// disk cache.
			RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_placeholder).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL);
			Glide.with(this)
					.asBitmap()
					.load(shareImageUrl)
					.apply(options)//图像加载的格式
					.into(ivShare);

			// 生成模糊背景
			bgBlur.setImageBitmap(BlurBuilderUtils.blur(bgBlur));
			if(BlurBuilderUtils.isBlurFlag()) {
				bgBlur.setVisibility(View.VISIBLE);
			}
		} else {
			ivShare.setVisibility(View.GONE);
            btnCloseOne.setVisibility(View.GONE);
            bgBlur.setVisibility(View.GONE);
		}

	}
	
	@Override
	public void initData() {

	}

	@Override
	public void setListeners() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the BlurBuilderUtils.blur call made in findViews.
		BlurBuilderUtils.recycle();
	}

	private boolean isShareImage() {
		// Only null and "0" count as page sharing; every other type value, including unknown ones,
		// shares an image.
		if (type == null || type.equalsIgnoreCase("0")) {
			return false;
		}
		return true;
	}

	private List<Map<String, Object>> getData() {
		// Clearing first keeps a repeated call from duplicating entries. The ids "0", "1" and "2"
		// must match the cases in the click switch.
		data_list.clear();
		if (type != null && !type.equalsIgnoreCase("0")) {
			// 分享图片时，保存本地
			Map<String, Object> saveItem = new HashMap<String, Object>();
			saveItem.put("image", R.mipmap.btn_save_local);
			saveItem.put("text", "保存本地");
			saveItem.put("id", "0");
			data_list.add(saveItem);
		}

		  Map<String, Object> friendsItem = new HashMap<String, Object>();
          friendsItem.put("image", R.mipmap.share_weixin);
          friendsItem.put("text", "微信好友");
          friendsItem.put("id", "1");
          data_list.add(friendsItem);

          Map<String, Object> momentsItem = new HashMap<String, Object>();
          momentsItem.put("image", R.mipmap.share_weixin_pyq);
          momentsItem.put("text", "朋友圈");
          momentsItem.put("id", "2");
          data_list.add(momentsItem);

		return data_list;
	}

	private void shareToWX(final String title, final String description, String imageUrl, final String linkUrl, final int scene) {
		// The dialog is hidden in imageLoaded once the thumbnail arrives. The bitmap becomes the
		// page preview passed to share2WX with scene 0 for friends or 1 for Moments.
		showProgressDialog("图片加载中...");
		new ImageLoader().loadDrawable(imageUrl, new ImageLoader.ImageCallback() {
			@Override
			public void imageLoading(int progress) {
				// Only the final 100% progress is logged here, unlike shareImageToWX, which logs
				// every step.
				if (progress == 100) {
					Log.d(TAG, "正在下载:" + progress + "%");
				}
			}

			@Override
			public void imageLoaded(Drawable drawable) {
				hideProgressDialog();
				Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
				share2WX(title, description, bitmap, linkUrl, scene);
			}
		});
	}

	/**
	 * 保存本地模式
	 * @param imageUrl
	 * @param scene
	 */
	private void shareImageToWX(final String imageUrl, final int scene) {
		showProgressDialog("图片加载中...");
		new ImageLoader().loadDrawable(imageUrl, new ImageLoader.ImageCallback() {
			@Override
			public void imageLoading(int progress) {
				Log.d(TAG, "正在下载:" + progress + "%");
			}

			@Override
			public void imageLoaded(Drawable drawable) {
				hideProgressDialog();
				if (drawable != null) {
					//选择SDcard作为图片存放路径 
					File file = new File(FileUtils.getAppSDcardPath() + "/" + FileUtils.getLastName(imageUrl));
					getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
				} else {
					// Nothing was downloaded: neither saved nor shared; the sheet stays for another try.
					Toast.makeText(ShareActivity.this, "图片加载失败", Toast.LENGTH_LONG).show();
					return;
				}

				// Scene 0 or 1 goes on to share; -1 ends with the saved toast and closes the
				// sheet.
				if (scene >= 0) {
					// The bitmap is read directly from a BitmapDrawable here, whereas shareToWX
					// converts through ImageUtils.
					Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
					shareImage2WX(bitmap, scene);
				} else {
					Toast.makeText(ShareActivity.this, "图片保存成功", Toast.LENGTH_LONG).show();
					finish();
				}

			}
		});
	}

	/**
	 * 分享到微信
	 */
	private void share2WX(String title, String description, Bitmap bitmap, String linkUrl, int scene) {
		// This guard keeps the save-only scene -1 from reaching ShareSDK.
		if (scene < 0) {
			return;
		}
		// The scene int becomes the "0" or "1" platform string; share type 2 sends a web page with
		// the bitmap as its image.
		shareToWechatWithType(this, scene + "", 2, title, description, linkUrl, "", bitmap);
	}

	/**
	 * 分享到微信
	 */
	private void shareImage2WX(Bitmap bitmap, int scene) {
		if (scene < 0) {
			return;
		}
		// Share type 1 sends the image itself; title, description and link still come from the
		// intent fields.
		shareToWechatWithType(this, scene + "", 1, title, description, linkUrl, "", bitmap);
	}

	/**
	 * 分享到微信
	 * 
	 * @param platformType 
	 * 			  0：微信好友、 1：微信朋友圈
	 * @param shareType
	 * 			  0：文字 1：图片 2：网页
	 */
	private void shareToWechatWithType(final Context context, String platformType, int shareType, String title, String text, String url, String imageUrl,
			Bitmap bitmap) {
		EvLog.e(TAG, "分享参数: pType=" + platformType);

		Platform platform = null;
		if (platformType.equalsIgnoreCase("0")) {
			// 微信好友
			platform = ShareSDK.getPlatform(Wechat.NAME);
		} else if (platformType.equalsIgnoreCase("1")) {
			// 朋友圈
			platform = ShareSDK.getPlatform(WechatMoments.NAME);
		}
		// A platform string other than "0" or "1" leaves platform null, so the share is logged as
		// failed and abandoned.
		if (platform == null) {
			EvLog.e(TAG, "分享失败，平台初始化失败~");
			return;
		}

		Platform.ShareParams lvShareParams = new Platform.ShareParams();
		lvShareParams.setTitle(title);
		lvShareParams.setText(text);
		lvShareParams.setUrl(url);

		// A bitmap takes precedence. Both callers pass "" as imageUrl, so the URL path is only
		// used when the bitmap is null.
		if(bitmap != null) {
			lvShareParams.setImageData(bitmap);
		} else {
			lvShareParams.setImageUrl(imageUrl);
		}
		// A shareType outside 0 to 2 leaves the share type unset.
		if (shareType == 0) {
			lvShareParams.setShareType(Platform.SHARE_TEXT);
		} else if (shareType == 1) {
			lvShareParams.setShareType(Platform.SHARE_IMAGE);
		} else if (shareType == 2) {
			lvShareParams.setShareType(Platform.SHARE_WEBPAGE);
		}

		// Only success closes the sheet; on error or cancel a toast shows and the options stay
		// open for another try.
		platform.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onComplete(Platform sharedPlatform, int action, HashMap<String, Object> result) {
				EvToastUtil.showLong(context, "分享成功");
				finish();
			}

			@Override
			public void onError(Platform sharedPlatform, int action, Throwable error) {
				EvToastUtil.showLong(context, "分享失败");
			}

			@Override
			public void onCancel(Platform sharedPlatform, int action) {
				EvToastUtil.showLong(context, "分享取消");
			}
		});

		platform.share(lvShareParams);
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, from the close button, a save or a successful share, slides the sheet out
		// through the bottom animation with no enter animation.
		overridePendingTransition(0, R.anim.anim_bottom_out);
	}
}
