/*
 * Sets up process-wide state once in onCreate and exposes it through static fields and public
 * helpers used by every screen. onCreate runs in a fixed order: folder paths, preferences, the
 * stored or default city, version and device id, screen metrics, the pictures folder, then the net
 * layer and image helpers. Other code reads the statics, calls showMsg from any thread, and turns
 * server err codes into messages with getErrorMessage.
 */
package cn.com.solletia.bbs;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.solletia.net.ItotemNetLib;
import cn.com.solletia.util.AppImageLoader;
import cn.com.solletia.util.SharedPreferencesUtil;
import cn.com.solletia.util.TakePhoto;

import com.itotem.imageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The application: device and screen facts, the chosen city, and the shared helpers (preferences,
 * net layer, image loader, camera helper).
 */
public class IApplication extends Application {

	/** The city used until the user picks one; the forum server holds it. */
	public static final String DEFAULT_CITY_ID = "110100";
	public static final String DEFAULT_CITY_NAME = "北京";

	/**
	 * Overwritten from the preferences in onCreate; these defaults apply only before that.
	 */
	public static String cityId = DEFAULT_CITY_ID;
	public static String cityName = DEFAULT_CITY_NAME;
	public static String clientVersion = "1.0";
	public static String IMEI = "";
	public static String MACHINE_NAME = Build.MODEL;
	public static String MACHINE_VERSION = Build.DISPLAY;
	public static String OS_VERSION = Build.VERSION.RELEASE;
	/** Image cache folder, ending in "/". */
	public static String IMAGE_SD_CACHE_PATH;
	/** Where pictures are saved for the gallery. */
	public static File DCIM;
	/** Screen width in px. */
	public static int with;
	/**
	 * Display density, the dp-to-px scale factor from DisplayMetrics.
	 */
	public static float dencity;
	/** Load more once the list is scrolled within this many rows of its end. */
	public static int UPDATE_COUNT = 5;

	/**
	 * Set in onCreate; the static showMsg methods do nothing while it is null.
	 */
	private static IApplication instance;

	public SharedPreferencesUtil spUtil;
	public ItotemNetLib netLib;
	public DisplayImageOptions options;
	public AppImageLoader imageLoader;
	public TakePhoto takePhoto;

	/**
	 * Maps server err codes to user-facing text; several codes share the same text.
	 */
	private static final Map<String, String> ERRORS = new HashMap<String, String>();
	static {
		ERRORS.put("hapn.ok", "成功");
		ERRORS.put("hapn.u_login", "请您先登录");
		ERRORS.put("hapn.u_topicNotFound", "话题不存在");
		ERRORS.put("user.u_account_error", "用户名或密码错误");
		ERRORS.put("user.u_user_ban", "该用户已被禁用");
		ERRORS.put("user.u_often_err", "操作过于频繁，请稍后再试");
		ERRORS.put("user.u_from_error", "登录来源错误");
		ERRORS.put("user.u_ban_login", "该账号禁止登录");
		ERRORS.put("user.u_illegal", "输入含有非法字符");
		ERRORS.put("user.u_name_exists", "用户名已存在");
		ERRORS.put("user.u_email_error", "邮箱格式错误");
		ERRORS.put("user.u_email_exists", "邮箱已被注册");
		ERRORS.put("user.u_not_exists", "用户不存在");
		ERRORS.put("bbs.u_topicIsMaxToday", "普通用户主版一天只能发两帖子");
		ERRORS.put("bbs.u_oneHourAfter", "普通用户一个小时内容只能发一个帖子");
		ERRORS.put("bbs.u_photo_outtime", "该贴为拍照贴，已经超时不能再回复");
		ERRORS.put("active.u_userHasLog", "您已经签到过了");
		ERRORS.put("active.u_activeNostart", "活动未开始");
		ERRORS.put("active.u_activeTimeNoStart", "活动未开始");
		ERRORS.put("active.u_activeTimeInvild", "没有签到活动");
		ERRORS.put("active.u_activeTimeEnd", "活动已结束");
		ERRORS.put("active.u_userCityNoMatchThisCity", "用户当前城市不匹配");
		ERRORS.put("active.u_userInvild", "用户不存在");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Must come first: it creates the folders whose paths are copied into IMAGE_SD_CACHE_PATH
		// further down.
		AppConfig.init(this);
		spUtil = SharedPreferencesUtil.getinstance(this);
		// First run: the default city is stored, so the reads below find a value.
		if (spUtil.getCityId() == null) {
			spUtil.setCityId(DEFAULT_CITY_ID);
			spUtil.setCityName(DEFAULT_CITY_NAME);
		}
		cityId = spUtil.getCityId();
		// A stored id without a name still gets the default name.
		cityName = spUtil.getCityName() != null ? spUtil.getCityName() : DEFAULT_CITY_NAME;
		try {
			clientVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			// A failed lookup and a missing versionName both end at the "1.0" fallback below.
			clientVersion = null;
		}
		if (TextUtils.isEmpty(clientVersion)) {
			clientVersion = "1.0";
		}
		// deviceId reads spUtil, so this call has to stay after spUtil is assigned.
		IMEI = deviceId();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		with = dm.widthPixels;
		dencity = dm.density;
		IMAGE_SD_CACHE_PATH = AppConfig.IMAGE_SD_CACHE_PATH;
		File pictures = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// Without external storage the pictures folder lives under internal files instead.
		DCIM = pictures != null ? pictures : new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
		DCIM.mkdirs();
		netLib = ItotemNetLib.getInstance(this);
		imageLoader = new AppImageLoader(this);
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.showStubImage(R.drawable.loading_img_bg).showImageForEmptyUri(R.drawable.loading_img_bg).build();
		// TakePhoto receives the loader created just above, so this line must follow it.
		takePhoto = new TakePhoto(imageLoader);
	}

	/**
	 * The telephony device id where it may be read; otherwise ANDROID_ID; otherwise a random id
	 * kept in the preferences.
	 */
	@SuppressWarnings("deprecation")
	private String deviceId() {
		String id = null;
		try {
			id = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			// no permission, or no telephony on this device
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Last resort: a random UUID saved under DEVICE_ID and reused on later launches while the
		// preferences are kept.
		if (TextUtils.isEmpty(id)) {
			id = spUtil.getString("DEVICE_ID", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				spUtil.setString("DEVICE_ID", id);
			}
		}
		return id;
	}

	/** Shows a short toast; from a worker thread it is posted to the main thread. */
	public static void showMsg(final String msg) {
		if (instance == null || msg == null) {
			return;
		}
		// On the main thread the toast is shown directly; from any other thread the same call is
		// posted to the main thread and repeats this check there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(instance, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showMsg(msg);
				}
			});
		}
	}

	public static void showMsg(int resId) {
		if (instance != null) {
			// The resource is resolved against the application, so this works without an activity.
			showMsg(instance.getString(resId));
		}
	}

	/** The user-facing text of a response err code: exactly "成功" for "hapn.ok". */
	public String getErrorMessage(String err) {
		// Example: "user.u_not_exists" maps to its entry, while null or an unknown code such as
		// "x" falls through to the generic failure text.
		String msg = err == null ? null : ERRORS.get(err);
		return msg != null ? msg : "操作失败，请稍后重试";
	}

	/** Recycles the bitmap unless it is null or already recycled. */
	public void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Lets go of the view's image. Its bitmap may be shared with the image loader's memory cache
	 * or a resource, so it is left to the garbage collector rather than recycled.
	 */
	public void recycleImageView(ImageView imageView) {
		if (imageView != null) {
			imageView.setImageDrawable(null);
		}
	}
}
