/*
 * Single shared AMap location client that takes one fix and publishes it. getLocation starts
 * updates every 2 seconds unless a request is already running. onLocationChanged stops them on the
 * first good fix, saves longitude, latitude and address as strings in CommonPreference, and sends
 * a local success broadcast. After repeated errors it gives up with a toast and a failure
 * broadcast. ZXingManager reads the saved coordinates into its bind requests.
 */
package com.priberix.pop.utils;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.sp.CommonPreference;

/**
 * 高德定位管理器
 */
public class MyLocationManager implements AMapLocationListener {

    private AMapLocationClient mlocationClient;
    private boolean locating = false;//当前是否定位中
    private int retry = 0;//定位失败自动重试次数,5次后不再重试

    private MyLocationManager() {
        mlocationClient = new AMapLocationClient(POPApp.context);
    }

    public static MyLocationManager getInstance() {
        return MyLocationManager.Nested.instance;
    }

    public synchronized void getLocation() {
        // The locating flag makes repeated calls while a fix is pending do nothing; it is cleared
        // only on success or after the retries run out.
        if (!locating) {
            locating = true;
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            mLocationOption.setNeedAddress(true);//设置返回逆地理地址信息
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(2000);//设置定位间隔为2秒
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.setLocationListener(this);
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored and leaves the retry count unchanged.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                // 定位成功后停止,只定位一次
                mlocationClient.stopLocation();
                locating = false;
                retry = 0;

                //定位成功回调信息，设置相关消息
                CommonPreference.saveString("LONGITUDE", aMapLocation.getLongitude() + "");//经度
                CommonPreference.saveString("LATITUDE", aMapLocation.getLatitude() + "");//纬度
                CommonPreference.saveString("POI_ADDRESS", aMapLocation.getAddress() + "");//地址
                notifyFinished("com.priberix.pop.sucess");
                LogTool.e(aMapLocation.getLongitude() + ":" + aMapLocation.getLatitude() + "-" + aMapLocation.getAddress());
            } else {
                //定位失败,自动重试5次
                if (retry < 5) {
                    // Failures one to five raise retry from 0 to 5; the sixth failure in a row
                    // reaches the else branch and stops the client, since success resets the
                    // count.
                    retry++;
                } else {
                    mlocationClient.stopLocation();
                    locating = false;
                    retry = 0;
                    Toast.makeText(POPApp.context, "定位失败,请检查GPS和网络是否正常", Toast.LENGTH_SHORT).show();
                    notifyFinished("com.priberix.pop.fail");
                }
                LogTool.e("location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
            }
        }
    }

    private void notifyFinished(String action) {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(POPApp.context);
        lbm.sendBroadcast(new Intent(action));
    }

    private static class Nested {
        /**
         * Created when Nested is first touched, which is on the first getInstance call, and the
         * class loader does that only once.
         */
        private static MyLocationManager instance = new MyLocationManager();
    }

    public void stopLocationService() {
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

}
