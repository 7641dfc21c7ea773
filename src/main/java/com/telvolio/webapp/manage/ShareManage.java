/*
 * Shows a bottom-sheet grid of share targets and sends the current title, text, image URL and link
 * to QQ, QQ zone, WeChat chat or moments, Weibo, or the clipboard. A caller gets the instance for
 * its Activity from getInstance, registers each platform with the add methods, sets the content
 * with setShareContent, then calls show, which hands this instance to the grid adapter so a tapped
 * item can reach share. Image downloads and URL checks run on new background threads, which build
 * the SDK request and send it from there. The content fields, the dialog built by show and the
 * per-platform API handles are the shared state.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolio.kmqeafd.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.modes.PlatformBean;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.Utils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareManage {
	private final Context mContext;
	/**
	 * Shared instance, built again when getInstance is given another Context, so the dialog and
	 * the share calls use the Activity that asks.
	 */
	private static ShareManage mInstance;
	private String title;// 分享的标题
	private String content;// 分享的文字
	private String imageUrl;// 分享的图片
	private String targetUrl;// 分享的链接
	/**
	 * Created by show and dismissed first thing in share, so share must not run before show has
	 * built it.
	 */
	BottomSheetDialog bottomSheetDialog;
	private IWXAPI mIWXAPI;// 微信api
	private Tencent mTencent;// QQ API
	/**
	 * Static, so the Weibo handle registered by addSinaPlatform outlives an instance rebuilt for
	 * another Context.
	 */
	public static IWeiboShareAPI mIWeiboShareAPI;
	private static final String TAG = "shareManage";
	/**
	 * Keeps the value given to addSinaPlatform so the web-authorised Weibo path can build its
	 * AuthInfo later.
	 */
	String SINA_APP_KEY;//新浪appkey

	private ShareManage(Context context) {
		mContext = context;
	}

	/**
	 * 获取实例
	 */
	public static ShareManage getInstance(Context context) {
		// Identity comparison: a different Context object, even another Activity of the same
		// class, replaces the instance and drops the content and handles stored on the old one.
		if (mInstance == null || mInstance.mContext != context) {
			mInstance = new ShareManage(context);
		}
		return mInstance;
	}

	/**
	 * 依次为分享的标题，分享的文本，分享的图片url，分享的链接url
	 */
	public void setShareContent(String title, String content, String imageUrl, String targetUrl) {
		this.title = title;
		this.content = content;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
	}

	/**
	 * 显示出弹窗 自己选择摆放出哪些按钮
	 */
	public void show(SHARE_MEDIA... shareMedias) {
		List<PlatformBean> shareModes = new ArrayList<>();
		// Entries keep the order the caller passes and null entries are skipped; a value with no
		// matching case adds no button, and a repeated value adds a duplicate button.
		for (SHARE_MEDIA share_media : shareMedias) {
			Log.d(TAG, "show: SHARE_MEDIA = " + share_media);
			if (share_media != null) {
				switch (share_media) {
				case QQ:
					shareModes.add(new PlatformBean(SHARE_MEDIA.QQ, "QQ好友", R.mipmap.share_qq));
					break;
				case QZONE:
					shareModes.add(new PlatformBean(SHARE_MEDIA.QZONE, "QQ空间", R.mipmap.share_qzone));
					break;
				case WEIXIN:
					shareModes.add(new PlatformBean(SHARE_MEDIA.WEIXIN, "发送给朋友", R.mipmap.share_wechat));
					break;
				case WEIXIN_CIRCLE:
					shareModes.add(new PlatformBean(SHARE_MEDIA.WEIXIN_CIRCLE, "微信朋友圈", R.mipmap.share_circle));
					break;
				case SINA:
					shareModes.add(new PlatformBean(SHARE_MEDIA.SINA, "新浪微博", R.mipmap.share_sina));
					break;
	            case COPY:
	                shareModes.add(new PlatformBean(SHARE_MEDIA.COPY, "复制当前链接", R.mipmap.share_copy));
	                break;
				}
			}
		}

		// A fresh dialog is built on every call, replacing the field, so share dismisses the most
		// recent one.
		bottomSheetDialog = new BottomSheetDialog(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_dialog, null);
		bottomSheetDialog.setContentView(view);
		view.findViewById(R.id.mTvCancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomSheetDialog.dismiss();
			}
		});
		RecyclerView rlv = (RecyclerView) view.findViewById(R.id.mRlv);
		// Four columns, so for example six targets fill one row of four and a second row of two.
		rlv.setLayoutManager(new GridLayoutManager(mContext, 4));
		rlv.setAdapter(new ShareRecyclerAdapter(mContext, shareModes, this));
		// 这里是拿到dialog 的底部视图，然后 控制其弹出高度
		bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				BottomSheetDialog d = (BottomSheetDialog) dialog;
				FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
				// Forces the sheet fully open when shown instead of the behaviour's collapsed peek
				// height.
				BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		});
		if (bottomSheetDialog.isShowing()) {
			bottomSheetDialog.dismiss();
		} else {
			bottomSheetDialog.show();
		}
	}

	/**
	 * 配置qq平台
	 */
	public ShareManage addQQPlatform(String qq_app_id, String qq_AppSecret) {
		mTencent = Tencent.createInstance(qq_app_id, mContext.getApplicationContext());
		// Returns the shared instance so configuration calls can be chained after getInstance.
		return mInstance;
	}

	/**
	 * 配置qq平台
	 */
	public ShareManage addQQQZonePlatform(String qq_app_id, String qq_AppSecret) {
		// Sets nothing; QQ zone sharing uses the mTencent handle that addQQPlatform creates.
		return mInstance;
	}

	/**
	 * 配置微信平台
	 */
	public ShareManage addWXPlatform(String wx_app_id, String wx_AppSecret) {
		// 微信Api
		mIWXAPI = WXAPIFactory.createWXAPI(mContext, wx_app_id, true);
		// Registration with the WeChat client must happen before share sends any request through
		// mIWXAPI.
		mIWXAPI.registerApp(wx_app_id);
		return mInstance;
	}

	/**
	 * 配置新浪平台
	 */
	public ShareManage addSinaPlatform(String sinaAppSecret) {
	    SINA_APP_KEY = sinaAppSecret;
		// The argument is used as the Weibo app key both here and, through SINA_APP_KEY, for web
		// authorisation.
		mIWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, sinaAppSecret);
		mIWeiboShareAPI.registerApp();
		return mInstance;
	}

    /**
     * True only when the string parses as a URL and a stream to it can actually be opened, so this
     * does network I/O and is called only from the background share threads; null, malformed or
     * unreachable input all give false.
     */
    public boolean isUrl(String isUrl) {
        boolean isValidURL = false;
        try {
            URL url = new URL(isUrl);
            url.openStream();
            isValidURL = true;
        }
        catch (Exception e) {
        }
        return isValidURL;
    }

	/**
	 * 分享
	 */
	public void share(SHARE_MEDIA share_media) {
		// Requires show to have run earlier, since bottomSheetDialog is only assigned there.
		bottomSheetDialog.dismiss();
		switch (share_media) {
		case SINA: {
			Utils.showToast(mContext, "微博分享");
			// With the Weibo app installed, text, webpage and image objects are all sent; the
			// thread is needed because getWebpageObj and getImageObj download the image.
			if (mIWeiboShareAPI.isWeiboAppInstalled()) {
				final WeiboMultiMessage multiMessage = new WeiboMultiMessage();
				// 微博SDK我们是按需实现一个Object，不需要实现Object里面的变量我们直接为null即可
				// WebpageObject网页
				new Thread() {
					@Override
					public void run() {
						multiMessage.textObject = getTextObj();
						multiMessage.mediaObject = getWebpageObj(true);
						multiMessage.imageObject = getImageObj();
						@SuppressWarnings("deprecation")
						SendMultiMessageToWeiboRequest mReq = new SendMultiMessageToWeiboRequest();
						// The current time in milliseconds as a string serves as the transaction
						// id, so two requests in the same millisecond would share one.
						mReq.transaction = String.valueOf(System.currentTimeMillis());
						// 用transaction唯一标识一次请求
						mReq.multiMessage = multiMessage;
						// 发送请求 请求微博
						mIWeiboShareAPI.sendRequest((Activity) mContext, mReq);
					}
				}.start();
			} else {
				// Without the Weibo app only a webpage object is sent, built without downloading
				// the image, so this path needs no background thread.
				final WeiboMultiMessage multiMessage = new WeiboMultiMessage();
				// 微博SDK我们是按需实现一个Object，不需要实现Object里面的变量我们直接为null即可
				// WebpageObject网页
				multiMessage.mediaObject = getWebpageObj(false);
				SendMultiMessageToWeiboRequest mReq = new SendMultiMessageToWeiboRequest();
				mReq.transaction = String.valueOf(System.currentTimeMillis());
				// 用transaction唯一标识一次请求
				mReq.multiMessage = multiMessage;
				// 发送请求 请求微博
                String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
                String SCOPE = "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write";
                AuthInfo authInfo = new AuthInfo(mContext, SINA_APP_KEY, REDIRECT_URL, SCOPE);
                // A token stored from an earlier authorisation is reused; with none stored an
                // empty token is passed and the SDK's authorisation flow supplies a new one.
                Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
                String token = "";
                if (accessToken != null) {
                    token = accessToken.getToken();
                }
				mIWeiboShareAPI.sendRequest((Activity) mContext, mReq, authInfo, token, new WeiboAuthListener() {

                    @Override
                    public void onWeiboException(WeiboException arg0) {
                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Bundle bundle) {
                        // The token returned by authorisation is saved so the next share can pass
                        // it in place of the empty string.
                        Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                        AccessTokenKeeper.writeAccessToken(mContext, newToken);
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                    }
                });
			}
		}
			break;
		case WEIXIN: {
			Utils.showToast(mContext, "微信分享");
			// 初始化一个WXWebpageObject对象，填写分享的链接
			final WXWebpageObject webpageObj = new WXWebpageObject();
			// Each WeChat field is filled on the calling thread; only the thumbnail download and
			// the send happen on the new thread.
			webpageObj.webpageUrl = targetUrl;
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			final WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObj);
			wxMediaMessage.title = title;
			wxMediaMessage.description = content;
			new Thread() {
				public void run() {
					// 获取分享的图片
					Bitmap bitmap = GetLocalOrNetBitmap(imageUrl);
					if (bitmap != null) {
						// 创建缩略图
						Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
						wxMediaMessage.thumbData = bmpToByteArray(thumbBitmap);
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = wxMediaMessage;
					// Session scene sends to a single chat; the moments case below differs only in
					// using the timeline scene.
					req.scene = SendMessageToWX.Req.WXSceneSession;
					mIWXAPI.sendReq(req);
				};
			}.start();
		}
			break;
		case WEIXIN_CIRCLE: {
			Utils.showToast(mContext, "朋友圈分享");
			// 初始化一个WXWebpageObject对象，填写分享的链接
			final WXWebpageObject webpageObj = new WXWebpageObject();
			webpageObj.webpageUrl = targetUrl;
			// 用WXWebpageObject对象初始化一个WXMediaMessage对象
			final WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObj);
			wxMediaMessage.title = title;
			wxMediaMessage.description = content;
			new Thread() {
				public void run() {
					// 获取分享的图片
					Bitmap bitmap = GetLocalOrNetBitmap(imageUrl);
					if (bitmap != null) {
						// 创建缩略图
						Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
						wxMediaMessage.thumbData = bmpToByteArray(thumbBitmap);
					}
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = wxMediaMessage;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					mIWXAPI.sendReq(req);
				};
			}.start();
		}
			break;
		case QZONE:// qqz 空间
            Utils.showToast(mContext, "QQ空间分享");
            new Thread() {
                @Override
                public void run() {
                    //设置分享类型为图文
                    Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", content);
                    // The link is added only when non-empty, and the image URL only when isUrl can
                    // open it, so an unreachable image is left out rather than failing the share.
                    if (!TextUtils.isEmpty(targetUrl)) {
                        params.putString("targetUrl", targetUrl);
                    }
                    if (isUrl(imageUrl)) {
                        params.putString("imageUrl", imageUrl);
                    }
                    // 分享时打开QQ空间
                    params.putInt("cflag", 1);
                    //开始分享
                    mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
                }
            }.start();
            break;
		case QQ: {// qq好友
			Utils.showToast(mContext, "QQ分享");
			// QQ 分享
            new Thread(){
                public void run(){
                    Bundle params = new Bundle();
                    params.putInt("req_type", 1);
                    params.putString("title", title);
                    params.putString("summary", content);
                    if(!TextUtils.isEmpty(targetUrl)){
                        params.putString("targetUrl",targetUrl);
                    }
                    if (isUrl(imageUrl)) {
                        params.putString("imageUrl", imageUrl);
                    }
                    // Same request as the QQ zone case without the cflag entry, so it goes to a QQ
                    // chat.
                    mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
                }
            }.start();
		}
			break;
		case COPY: {// 复制链接
		    // Assumes mContext is a MainActivityFixup; when the current fragment is not a
		    // WebFragmentFixup an empty string is copied.
		    Fragment fragment = ((MainActivityFixup) mContext).getCurrentFragment();
		    String url = "";
            if (fragment instanceof WebFragmentFixup) {
                url = ((WebFragmentFixup) fragment).browser.getUrl();
            }
		    Utils.clipboardManager(mContext, url);
		}
            break;
		default:
			break;
		}
	}

	/**
	 * 初始化微博的文本消息对象
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// Each object gets a fresh GUID as its identify value, so repeated shares never reuse an
		// id.
		textObject.identify = Utility.generateGUID();
		textObject.text = content;
		textObject.title = title;
		textObject.description = content;
		return textObject;
	}

	// 创建微博网页消息对象
	private WebpageObject getWebpageObj(boolean isClient) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = content;
		mediaObject.defaultText = content;
		// The client path attaches a downloaded thumbnail both as an image and as JPEG bytes; the
		// web path sends no image.
		if (isClient) {
			Bitmap bitmap = GetLocalOrNetBitmap(imageUrl);
			if (bitmap != null) {
				Bitmap thumbBitmap;
				thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
				mediaObject.setThumbImage(thumbBitmap);
				mediaObject.thumbData = bmpToByteArray(thumbBitmap);
			}
		}
		if (isClient) {
			mediaObject.actionUrl = targetUrl;
		} else {
			// The web path folds the text into the action URL, e.g. content "Hi" and link "a" give
			// "Hi\na".
			mediaObject.actionUrl = content + "\n" + targetUrl;
		}
		return mediaObject;
	}

	/** 创建多媒体（图片）消息对象 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();
		imageObject.identify = Utility.generateGUID();
		imageObject.title = title;
		imageObject.description = content;
		imageObject.actionUrl = targetUrl;
		// 设置分享图片
		Bitmap bitmap = Bitmap.createScaledBitmap(GetLocalOrNetBitmap(imageUrl), 120, 120, true);
		imageObject.setThumbImage(bitmap);
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	/**
	 * 通过网络地址获取Bitmap的方法，失败时返回应用图标
	 */
	public Bitmap GetLocalOrNetBitmap(String url) {
		Bitmap bitmap;
		// The launcher icon is decoded up front as the fallback result for an empty URL, a failed
		// download or undecodable bytes.
		Bitmap iconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
		// The emptiness test reads the imageUrl field while the stream opens the url argument;
		// every caller passes imageUrl, so both are the same value.
		if (imageUrl != null && !imageUrl.equals("") && !imageUrl.isEmpty()) {
			try {
				InputStream in = new BufferedInputStream(new URL(url).openStream(), 1024);
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				OutputStream out = new BufferedOutputStream(dataStream, 1024);
				copy(in, out);
				out.flush();
				byte[] data = dataStream.toByteArray();
				// decodeByteArray returns null for bytes that are not an image, which keeps the
				// icon as the result.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					iconBitmap = bitmap;
				}
			} catch (Exception e) {

			}
		}
		return iconBitmap;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[1024];
		int read;
		// Copies in 1024-byte chunks until read reports end of stream with -1, writing only the
		// bytes actually read in each pass.
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Turns QQ SDK callbacks into toasts; it is created fresh for every QQ and QQ zone share.
	 */
	public class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jsonObject = new JSONObject(response.toString());
				int ret = jsonObject.getInt("ret");

				// Only a ret of 0 shows success; any other value shows nothing, and a response
				// without ret is only logged.
				if (0 == ret) {
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 将位图转化为二进制数组
	 * 
	 * @param bmp
	 */
	private byte[] bmpToByteArray(final Bitmap bmp) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 JPEG keeps the 120 by 120 thumbnails at full quality, so the array size
		// depends only on image content.
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
