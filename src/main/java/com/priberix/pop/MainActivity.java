/*
 * Hosts the Main root view and connects Android lifecycle events to the page navigator and the
 * update system. onCreate builds Main, starts a version check on a new thread, sets the web cookie
 * from the stored user's token, and schedules push setup. Key presses, activity results, resume
 * and pause are passed on to the top page. Static state (mContext, the tower request params,
 * isAppForeground) is shared with executUpdate, which Main and onRestart call, and with
 * updateEvent, the callback handed to UpdateHelper.updateCharts. Scanner broadcasts are received
 * only between onResume and onPause and go to the top page's PDAscan.
 */
package com.priberix.pop;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.priberix.gabridge.jsengine.JSEngineHelper;
import com.priberix.gabridge.page.Page;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gawatchtower.event.BlockDialogEvent;
import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;
import com.priberix.gawatchtower.model.TowerChartsRequestParams;
import com.priberix.gawatchtower.model.TowerPostRequestParams;
import com.priberix.gawatchtower.update.GAUpdateEvent;
import com.priberix.gawatchtower.update.UpdateHelper;
import com.priberix.pop.business.databury.BuryPointApi;
import com.priberix.pop.business.databury.BuryPointUtil;
import com.priberix.pop.getui.GetuiUtils;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.model.event.ShakeEvent;
import com.priberix.pop.network.LighthousApi;
import com.priberix.pop.page.BasePage;
import com.priberix.pop.page.rn.CommonRNModule;
import com.priberix.pop.page.web.WebCookieUtil;
import com.priberix.pop.share.WxTool;
import com.priberix.pop.update.VersionCheckManager;
import com.priberix.pop.update.event.UpdateAppEvent;
import com.priberix.pop.update.event.UpdateAppProgressEvent;
import com.priberix.pop.util.AndroidUtil;
import com.priberix.pop.util.Constants;
import com.priberix.pop.util.LocUtil;
import com.priberix.pop.util.PLog;
import com.priberix.pop.util.SharedPrefsHelper;
import com.priberix.pop.util.StatusBarHelper;
import com.priberix.pop.util.ThrdStatisticsAPI;
import com.priberix.pop.util.shake.ShakeManger;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

	static GALog log=new GALog(MainActivity.class);
	/**
	 * Set true by the first onResume after it was false, and cleared in onStop only when the
	 * process is no longer foreground; onRestart reads it to detect a return from the background.
	 */
	public static boolean isAppForeground;//app 是否在前台

	private Main main;
	private StatusBarHelper mStatusBarHelper;

	private IntentFilter pdaFilter;
	/**
	 * Static reference to the latest created activity; executUpdate and refreshJs do nothing while
	 * it is null.
	 */
	public static Context mContext;
	private ProgressDialog progressDialog2;
	private ProgressDialog progressDialog;
	/**
	 * Results for this request code are not passed to the top page.
	 */
	int OVERLAY_PERMISSION_REQ_CODE = 1;
	/**
	 * Rebuilt by initDownloadParam before each chart download, so they carry the storage contents
	 * of that moment.
	 */
	static TowerChartsRequestParams towerChartsRequestParams;
	static TowerPostRequestParams towerPostRequestParams;
	private ShakeManger mShakeManger;

	public StatusBarHelper getStatusBarHelper ( ) {
		return mStatusBarHelper ;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PLog.d("===", "onCreate");
		// The theme is set before super.onCreate so that it applies to the window created there.
		this.setTheme(R.style.splash2);
		super.onCreate(savedInstanceState);
		log.debug("onCreate>>>>>>>>>>>>>>>>>>>>>>>");

		mStatusBarHelper = StatusBarHelper.create(this);
		mStatusBarHelper.setTranslucent(true);

		PopApplication.setMainActivity(this);

		// mContext is assigned before Main is built, so that executUpdate, reached from Main once
		// its layout loads, finds a context.
		mContext = this;

		main = new Main(this);
		setContentView(main);
		initPdaBroadCast();
		// The check keeps the same subscriber from being registered twice, which EventBus treats
		// as an error.
		if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		checkUpdate();

		UserInfo userInfo= GAStorage.getInstance().get("pop_user_info",UserInfo.class);
		if(userInfo!=null){
			WebCookieUtil.setCookieTicketTokenCookie(userInfo.token);
		}

		initShakeManager();

		LocUtil.getInstance().invokeLocation(new LocUtil.OnLocListener() {
			@Override
			public void onResult(double longitude, double latitude, String addr, AMapLocation aMapLocation) {
				log.debug("longitude="+longitude);
				log.debug("latitude="+latitude);
				log.debug("addr="+addr);
			}

			@Override
			public void onError(int code, String error) {

			}
		});

		// Push setup runs on the main handler two seconds after onCreate instead of inline.
		PopApplication.getMainHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				GetuiUtils.initGetui(MainActivity.this);
			}
		},2000);


		WxTool.getInstance().init(this, main);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PLog.d("===", "onNewIntent");
		if(null != intent){
			Bundle bundle = intent.getExtras();
			if(null != bundle){
				// For an intent with gotoMsgList true, the message list already on top is
				// refreshed through a React Native event; otherwise that page is opened. The top
				// page must be a Page with a non-null URL here.
				boolean isClickByMsg = bundle.getBoolean("gotoMsgList");
				if(isClickByMsg){
					Page currentPage = (Page) GANavigator.getInstance().getTopPage();
					PLog.d("====", "url = " + currentPage.getPageUrl());
					if(currentPage.getPageUrl().equals("rn://pop/pop.jsbundle/MessageCenterListPage")){
						sendMsgToMsgList();
					}else{
						GANavigator.getInstance().forward("rn://pop/pop.jsbundle/MessageCenterListPage");
					}
				}
			}
		}
	}

	private void sendMsgToMsgList(){
		// Sends an event named priberix.refresh.messageList to the React Native side under the
		// galleon key.
		WritableMap writableMap = Arguments.createMap();
		writableMap.putString("name", "priberix.refresh.messageList");
		CommonRNModule.sendEvent("galleon", writableMap);
	}

	private void initShakeManager() {
		// The listener only posts a ShakeEvent on EventBus; sensing starts when onResume calls
		// register and stops in onPause.
		mShakeManger = new ShakeManger(getApplicationContext(), new ShakeManger.OnShakedListener() {

			@Override
			public void onShaked() {
				log.debug("onShaked");
				EventBus.getDefault().post(new ShakeEvent());
			}
		});
	}

	//初始化PDA广播
	public  void initPdaBroadCast(){
		//发送广播开启PDA扫描头
			Intent intent = new Intent("com.android.scanservice.scan.on");
			this.sendBroadcast(intent);
			//註冊BroadCast监听扫描结果
			pdaFilter = new IntentFilter();
			// Only the filter is built here; the receiver is registered with it in onResume and
			// unregistered in onPause.
			pdaFilter.addAction("com.android.scanservice.scancontext");
	}
	
    @Override
    public boolean onKeyDown ( int keyCode , KeyEvent event ) {
        // Back goes to enableBackPage first. Any key it does not consume, back included, goes next
        // to the top page and then to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction( ) == KeyEvent.ACTION_DOWN) {
            if (enableBackPage ( ) ) {
                return true ;
            }
        }
        if (onPageKeyDown ( keyCode , event ) ) {
            return true ;
        }
        return super .onKeyDown ( keyCode , event ) ;
    }

	private boolean onPageKeyDown ( int keyCode , KeyEvent event ) {
		View page = main.getNavigator().getTopPage();
		if(page != null && page instanceof BasePage) {
			return ((BasePage)page).onPageKeyDown(keyCode, event);
		}
		return false ;
	}

	/**
	 * Returns true when back is consumed: when the navigator is missing, while a page animates,
	 * when the top page refuses back, or after one backward step when getTopPage(1) is non-null.
	 * Otherwise the top page is destroyed, the stacks are cleared and false is returned, so the
	 * key goes on to onPageKeyDown and the default handler.
	 */
	private boolean enableBackPage( ){
		if(null == main || null == main.getNavigator()) {
			return true;
		}
		if(main.getNavigator().isPageAnimating()) {
			return true ;
		}

	  View  topPage =main.getNavigator().getTopPage();
		if(topPage != null && topPage instanceof BasePage) {
			BasePage page = (BasePage)topPage;
			if(!page.onEnableBackPressed()) {
				return true ;
			}
		}
		if(null != main.getNavigator().getTopPage(1)) {
			main.getNavigator().backward();
			return true ;
		}
		Log.d("MainActivity>>>>>>","page: "+topPage);
		if(topPage != null && topPage instanceof BasePage) {
			BasePage page = (BasePage)topPage;
			page.onPageDestroy();
			page.getNavigator().clearPageStacks(null);
		}

		return false ;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for OVERLAY_PERMISSION_REQ_CODE stop here and reach neither the top page nor
		// super. For any other code, a failed cast is caught and printed, and super still runs.
		if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
			int version = Build.VERSION.SDK_INT;
		}else {
			try{
				Page page= (Page) GANavigator.getInstance().getTopPage();
			    ((BasePage) page).onActivityResult(requestCode, resultCode, data);
			}catch (Exception e){
				e.printStackTrace();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs before onResume, so after a stop that left the process in the background
		// the flag is still false here; this starts a chart update with from 1 and records a hot
		// start.
		if(!isAppForeground) {
			executUpdate(1);
			foregroundFromBackground();
		}
	}
	private void foregroundFromBackground(){
		BuryPointApi.onApplicationStart("hot");
	}
	@Override
	protected void onResume() {
		super.onResume();
		ThrdStatisticsAPI.onResume(this);
		if(!isAppForeground){
			isAppForeground = true;
			// A new session id and count are recorded only after more than 30 minutes (1000*60*30
			// = 1,800,000 ms) since the stored time. Because the stored time is updated only in
			// that case, it marks the session start, not the latest resume.
			if( System.currentTimeMillis() - SharedPrefsHelper.getLastResumeTime() >  1000*60*30)
			{
				BuryPointUtil.setLatestSessionId();
				BuryPointUtil.setSessionCountPlusOne();
				SharedPrefsHelper.setLastResumeTime(System.currentTimeMillis());
			}
		}
		// Registered on each resume and removed on each pause, so barcodes reach pages only while
		// the activity is resumed.
		if(mScanDataReceiver!=null){
			registerReceiver(mScanDataReceiver, pdaFilter);
		}
		// The top page receives onResume and onPause only when it is a BasePage.
		View onTopPage = main.getNavigator().getTopPage();
		if( onTopPage!= null && onTopPage  instanceof BasePage){
			((BasePage) onTopPage).onResume();
		}
		if (mShakeManger != null) {
			mShakeManger.register();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ThrdStatisticsAPI.onPause(this);
		View onTopPage = main.getNavigator().getTopPage();
		if( onTopPage!= null && onTopPage  instanceof BasePage){
			((BasePage) onTopPage).onPause();
		}
		if (mShakeManger != null) {
			mShakeManger.unregister();
		}
		// Registered again in onResume.
		if(mScanDataReceiver!=null){
			unregisterReceiver(mScanDataReceiver);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The flag is cleared only when no foreground process of this package remains. Stopping
		// this activity while another of the app's activities is in front keeps it set.
		if(!isAppOnForeground())
			isAppForeground = false;
	}

	@Override
	protected void onDestroy() {
		// onPause has normally unregistered the receiver already, and unregistering a receiver
		// that is not registered throws IllegalArgumentException, hence the try.
		if(mScanDataReceiver!=null) {
			try {
				unregisterReceiver(mScanDataReceiver);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		EventBus.getDefault().unregister(this);
		// Turns the scanner off, the counterpart of the on broadcast sent in initPdaBroadCast.
		Intent intent = new Intent("com.android.scanservice.scan.off");
		this.sendBroadcast(intent);
		super.onDestroy();
		
		// Ends the whole process, so static state such as mContext and isAppForeground starts
		// fresh on the next launch.
		System.exit(0);
	}

	@Keep
	public void onEventMainThread(GAWatchTowerBaseEvent gaWatchTowerBaseEvent){
		if(gaWatchTowerBaseEvent instanceof BlockDialogEvent){
			BlockDialogEvent event= (BlockDialogEvent) gaWatchTowerBaseEvent;
			if(progressDialog == null){
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			progressDialog.setMessage(event.message+"");
			progressDialog.setCancelable(false);
			if(event.isShowDialog){
				progressDialog.show();
			}else{
				if(progressDialog.isShowing())
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * The horizontal dialog is created on the first progress event, with its max taken from that
	 * event's totalSize; later events update the progress in bytes but keep the first max.
	 */
	public void onEventMainThread(UpdateAppEvent updateAppEvent){
		if(updateAppEvent instanceof UpdateAppProgressEvent){
			UpdateAppProgressEvent updateAppProgressEvent = (UpdateAppProgressEvent) updateAppEvent;
			int percent;
			if(progressDialog2 == null){
				progressDialog2 = new ProgressDialog(mContext);
				progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog2.setTitle("下载提示");
				progressDialog2.setMessage("当前下载进度:");
				progressDialog2.setMax((int) updateAppProgressEvent.totalSize);
				progressDialog2.setProgress(0);

				progressDialog2.setCancelable(false);
			}

			// percent is only logged: with downloadSize 2,500,000 and totalSize 10,000,000 it is
			// 250,000,000 / 10,000,000 = 25.
			percent=(int) (updateAppProgressEvent.downloadSize*100l/updateAppProgressEvent.totalSize);
			log.debug("totalSize:"+updateAppProgressEvent.totalSize+",downloadSize:"
					+updateAppProgressEvent.downloadSize+",下载进度："+percent);

			progressDialog2.setProgress((int) updateAppProgressEvent.downloadSize);
			// The finish event dismisses the dialog; any later unfinished event shows it again.
			if(updateAppProgressEvent.isDowloadFinish){
				if(progressDialog2.isShowing())
					progressDialog2.dismiss();
			}else{
				if(!progressDialog2.isShowing()){
					progressDialog2.show();
				}
			}
		}

	}



	/**
	 * True only if a running process named after the package has IMPORTANCE_FOREGROUND; a null
	 * process list counts as background.
	 */
	protected boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
	/**
	 * Static so that executUpdate can hand it to UpdateHelper.updateCharts without an activity
	 * instance.
	 */
	public static GAUpdateEvent updateEvent=new GAUpdateEvent() {
		@Override
		public void refreshJs() {
			// Posted to the UI thread, and skipped when no activity context exists.
			ThreadUtils.postOnUIThread(new Runnable() {
				@Override
				public void run() {
					if(mContext!=null){
						JSEngineHelper.refreshPixieJs(mContext);
					}
				}
			});
		}

		@Override
		public void goHomepage(boolean needLogin) {
			// Acts only when needLogin is true, replacing the current page with home or login by
			// the same stored-user test Main uses.
			if(needLogin&&GANavigator.getInstance()!=null){
				if(!TextUtils.isEmpty(GAStorage.getInstance().get("pop_user_info"))){
					GANavigator.getInstance().replace("rn://pop/pop.jsbundle/PCHome",null,null);
				}else{
					GANavigator.getInstance().replace("rn://pop/pop.jsbundle/Login",null,null);
				}
			}
		}

		@Override
		public void updateHost(Map hostMap) {
			WebViewClientImp.setHostconfigMap(hostMap);
		}

		@Override
		public void updateRedirect(HashMap redirectMap) {
			// The registry is cleared first, so a null map leaves no redirects at all.
			GANavigator.getRedirectRegistry().clear();
			if(redirectMap!=null){
			GANavigator.registRedirect(redirectMap);
			}
		}
	};
	/**
	 * from 0 means a restart, 1 a return from the background, and -1 a Priberix API call. Any other
	 * value does nothing. Only restart also calls towerPost.
	 */
	public static synchronized void executUpdate(int from){
		// Synchronized on the class, so concurrent callers decide one at a time; nothing happens
		// before an activity exists.
		if(mContext == null){
			return ;
		}
		String towerApi = LighthousApi.towerApi;
		log.debug("触发航海图下载来源："+from+",下载航海图状态："+UpdateHelper.controlDownloadChartsFlag.get());
		// Restart ignores the flag, but every branch sets it to DOWNLOADING before starting. A
		// later forward call, which needs SUCCESS or FAILE, or an API call, which needs FAILE,
		// then does nothing while this download runs. For example, a return from the background
		// during DOWNLOADING is ignored, and after SUCCESS it starts a new download.
		if(from == UpdateHelper.DownloadChartsFrom.RESTART){//重启
			log.debug("重启，启动下载");
			UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.DOWNLOADING);//航海图下载状态复位 执行航海图下载
			 // The params are rebuilt before use so they carry the current stored lighthouse data
			 // and user info.
			 initDownloadParam();
			UpdateHelper.towerPost(towerPostRequestParams,towerApi,mContext);
			UpdateHelper.updateCharts(mContext,towerChartsRequestParams,towerPostRequestParams,towerApi,false,updateEvent);
		}else if(from == UpdateHelper.DownloadChartsFrom.FORWARD&&(UpdateHelper.controlDownloadChartsFlag.get() == UpdateHelper.DownloadChartsState.FAILE||UpdateHelper.controlDownloadChartsFlag.get() == UpdateHelper.DownloadChartsState.SUCCESS)){
			//后台切换到前台 航海图下载失败或者成功 -> 执行开始航海图下载
			log.debug("后台切换到前台，航海图下载失败或者成功 启动下载");
			UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.DOWNLOADING);
			 initDownloadParam();
			UpdateHelper.updateCharts(mContext,towerChartsRequestParams,towerPostRequestParams,towerApi,false,updateEvent);
		}else if(from == UpdateHelper.DownloadChartsFrom.PRIBERIX_API&&(UpdateHelper.controlDownloadChartsFlag.get() == UpdateHelper.DownloadChartsState.FAILE)){
			log.debug("Priberix API触发，航海图下载失败启动下载");
			//Priberix API触发 航海图下载失败 -> 执行开始航海图下载
			UpdateHelper.controlDownloadChartsFlag.set(UpdateHelper.DownloadChartsState.DOWNLOADING);//航海图下载状态复位 执行航海图下载
			 initDownloadParam();
			UpdateHelper.updateCharts(mContext,towerChartsRequestParams,towerPostRequestParams,towerApi,false,updateEvent);
		}
	}

	/**
	 * Builds both request params from storage. The stored lighthouse JSON, when non-empty, is
	 * parsed and nested under the key lighthouse. User id, vendor id and store id come from
	 * pop_user_info and are null when no user is stored.
	 */
	public static void initDownloadParam(){
		String str = GAStorage.getInstance().get("lighthouse");
		HashMap map=new HashMap<>();
		if(!TextUtils.isEmpty(str)) {
			map.put("lighthouse",new Gson().fromJson(str,HashMap.class));
		}

		UserInfo userInfo = new Gson().fromJson(GAStorage.getInstance().get("pop_user_info"),UserInfo.class);
		towerChartsRequestParams = new TowerChartsRequestParams(AndroidUtil.getUUID(mContext),Constants.APP_TYPE,map,(userInfo!=null?userInfo.userId+"":null),(userInfo !=null?userInfo.venderId+"":null),(userInfo ==null?null:userInfo.storeId+""),AndroidUtil.getAppVersionName(),null,1);
		towerPostRequestParams = new TowerPostRequestParams(AndroidUtil.getUUID(mContext),Constants.APP_TYPE,map,AndroidUtil.getAppVersionName(),null);
	}
	/**
	 * Runs on a new thread, so onCreate does not wait for the version check.
	 */
	private void checkUpdate(){
		new Thread(){
			@Override
			public void run() {
				new VersionCheckManager(mContext).checkUpdate();
			}
		}.start();
	}

	/**
	 * Created as a field so it exists before onResume registers it. Each scan broadcast's
	 * Scan_context extra goes to the top page's PDAscan when that page is a BasePage.
	 */
	private BroadcastReceiver mScanDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.scanservice.scancontext")) {
				String barocde = intent.getStringExtra("Scan_context");
				log.debug("pda_data1>>>>"+barocde);

					View currentPage = main.getNavigator().getTopPage();
				if(null != currentPage && currentPage instanceof BasePage) {
					log.debug("pda_data2>>>>"+barocde);

					((BasePage)currentPage).PDAscan(barocde);
				}

			}
		}
	};
}
