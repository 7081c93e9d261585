/*
 * Runs once when the app process starts, before any screen, and sets up process-wide services: the
 * shared ImageLoader singleton, SMS verification, the image SDK, the Weixin, Sina Weibo and QQ
 * sharing platforms, and JPush.
 */
package com.example.beibeistudent;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.socialize.PlatformConfig;

import org.lasque.tusdk.core.TuSdk;

public class MyApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Done first so that every screen can call ImageLoader.getInstance() to display images;
		// Universal Image Loader throws if it is used before init.
		initimagelodaer();
		// 初始化短信验证
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// 初始化图像sdk
		TuSdk.init(getApplicationContext(),
				"YOUR_TUSDK_APP_KEY");
		// 微信 appid appsecret
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID",
				"YOUR_WEIXIN_APP_SECRET");
		// 新浪微博 appkey appsecret
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY",
				"YOUR_WEIBO_APP_SECRET");
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		// 极光推送
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush
	}

	private void initimagelodaer() {
		// Memory-cached bitmaps are decoded to at most 400x400 px; three download threads run at
		// priority 3 (NORM_PRIORITY 5 minus 2); the disk cache is capped at 50 MB and 100 files;
		// the newest queued request is served first (LIFO); connections time out after 5 s and
		// reads after 30 s.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				this).memoryCacheExtraOptions(400, 400)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 30 * 1000))// 超时时间
				.build();
		// 初始化imageloade
		ImageLoader.getInstance().init(configuration);
	}
}
