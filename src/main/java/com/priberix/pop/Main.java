package com.priberix.pop;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.priberix.gabridge.page.Page;
import com.priberix.gabridge.page.XMLView;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.pop.page.rn.CommonRNPage;
import com.priberix.pop.page.web.CommonWebViewPage;

public class Main extends XMLView implements GANavigator.NavigatorListener {
	private static Main mInstance;
	static GALog log=new GALog(Main.class);
	private GANavigator navigator;

	static{
		registAppPages();
	}
	
	public Main(Context context) {
		super(context);
		// getInstance returns whichever Main was constructed last, and null before any constructor
		// runs.
		mInstance = this;
	}

	@Override
	public boolean shouldCacheAppPage(String url) {
		return false;
	}

	@Override
	public boolean shouldForwardTo(String url, UrlInfo next) {
		// do not open the login page on top of the login page
		if (GANavigator.getInstance().getTopPage() != null && ((Page) GANavigator.getInstance().getTopPage()).getPageUrl() != null   && ((Page) GANavigator.getInstance().getTopPage()).getPageUrl().contains("rn://pop/pop.jsbundle/Login") && url != null && url.contains("rn://pop/pop.jsbundle/Login")){
			// Both URLs are matched with contains, so a login URL carrying a query such as
			// successUrl still counts as the login page.
			return false;
		}
		return true;
	}

	@Override
	public Class shouldOverridePageClass(String url) {
		if (!TextUtils.isEmpty(url) && url.startsWith("rn://")) {
			return CommonRNPage.class;
		}
		if (!TextUtils.isEmpty(url) && (url.startsWith("file://") || url.startsWith("http://") || url.startsWith("https://"))) {
			return CommonWebViewPage.class;
		}
		// Returning null leaves the page class to the navigator for an empty URL or any other
		// scheme.
		return null;
	}

	@Override
	public void onPageWillChangeTo(String url) {

	}

	@Override
	public void onPageDidChangedTo(String url) {

	}

	@Override
	public void canNotForward(String nextUrl) {

	}

	@Override
	public void onXMLViewLoaded() {
		super.onXMLViewLoaded();
		// The listener is registered before the first forward below, so this view's routing
		// callbacks also see the opening page.
		GANavigator.getInstance().setNavigatorListener(this);
		log.debug("第一次进入执行灯塔更新");

		//第一次进入执行灯塔更新
		MainActivity.executUpdate(0);

			// Any non-empty stored pop_user_info counts as logged in; its content is not checked
			// here.
			if(!TextUtils.isEmpty(GAStorage.getInstance().get("pop_user_info"))){
				GANavigator.getInstance().forward("rn://pop/pop.jsbundle/PCHome");
			}else{
				GANavigator.getInstance().forward("rn://pop/pop.jsbundle/Login?successUrl=");
			}
	}

	@Override
	public void initPageArguments(View currentPage, View nextPage) {
	}

	private static void registAppPages() {
	}



	public static Main getInstance(){
		return mInstance;
	}
	
	/**
	 * Returns the shared GANavigator singleton.
	 */
	public GANavigator getNavigator(){
		return GANavigator.getInstance();
	}



}
