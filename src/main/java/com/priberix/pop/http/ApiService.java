package com.priberix.pop.http;

import com.priberix.pop.model.BindSuccessResponse;
import com.priberix.pop.model.CheckChangeStoreResponse;
import com.priberix.pop.model.CommonInfo;
import com.priberix.pop.model.EmptyBean;
import com.priberix.pop.model.LearningResponse;
import com.priberix.pop.model.PopResponse;
import com.priberix.pop.model.RankResponse;
import com.priberix.pop.model.ShareConfigResponse;
import com.priberix.pop.model.StatisticsResponse;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.model.UserListResponse;
import com.priberix.pop.model.UserRecordResponse;
import com.priberix.pop.model.Vender;
import com.priberix.pop.model.VersionCheckResponse;
import com.priberix.pop.model.WageUrlResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {
    /**
    * @api {post} * 获取短信验证码
    * @apiName user/identifyCode
    * @apiParam {JSONObject} param 入参
    */
    @FormUrlEncoded
    @POST("user/identifyCode")
    Call<PopResponse<EmptyBean>> getCode(@Field("param") String param);

    /**
     * @api {post} * 用户登录
     * @apiName user/login
     * @apiParam {JSONObject} param 入参
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<PopResponse<UserInfo>> login(@Field("param") String param);

    /**
    * @api {post} * 重置密码
    * @apiName user/resetPassword
    * @apiParam {JSONObject} param 入参
    */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Call<PopResponse<EmptyBean>> resetPassword(@Field("param") String param);
    
    /**
    * @api {post} * 忘记密码
    * @apiName user/resetPwd
    * @apiParam {JSONObject} param 入参
    */
    @FormUrlEncoded
    @POST("user/resetPwd")
    Call<PopResponse<EmptyBean>> resetPwd(@Field("param") String param);
    
    /**
    * @api {post} * 用户注册
    * @apiName mkt/userAdd
    * @apiParam {JSONObject} param 入参
    */
    @FormUrlEncoded
    @POST("mkt/userAdd")
    Call<PopResponse<EmptyBean>> userAdd(@Field("param") String param);
    
    /**
    * @api {post} * 用户信息查询
    * @apiName user/userInfo
    */
    @POST("user/userInfo")
    Call<PopResponse<UserInfo>> getUserInfo();

    /**
    * @api {post} * 通用信息
    * @apiName common/info
    */
    @POST("common/info")
    Call<PopResponse<CommonInfo>> getCommonInfo();
    
    /**
     * @api {post} * 获取工资说明url
     * @apiName user/wageUrl
     */
    @POST("user/wageUrl")
    Call<PopResponse<WageUrlResponse>> getWageUrl();

    /**
     * @api {post} * 版本检查
     * @apiName version/checkUpdate
     */
    @Headers("businessMethodCode:checkUpdate")
    @POST("version/checkUpdate")
    Call<PopResponse<VersionCheckResponse>> versionCheck();

    /**
    * @api {post} * 退出登录
    * @apiName user/logout
    */
    @POST("user/logout")
    Call<PopResponse<EmptyBean>> logout();


    /**
     * @api {post} * 输入手机号绑定
     * @apiName bind/inputPhoneBind
     * @apiParam {JSONObject} param 入参
     */
    @FormUrlEncoded
    @POST("bind/inputPhoneBind")
    Call<PopResponse<BindSuccessResponse>> inputPhoneBind(@Field("param") String param);

    /**
     * @api {post} * 扫码绑定
     * @apiName bind/scanCodeBind
     * @apiParam {JSONObject} param 入参
     */
    @FormUrlEncoded
    @POST("bind/scanCodeBind")
    Call<PopResponse<BindSuccessResponse>> scanCodeBind(@Field("param") String param);

    /**
     * @api {post} * 获取学习专区链接
     * @apiName common/yxtLogin
     * @apiParam {JSONObject} param 入参
     */
    @FormUrlEncoded
    @POST("common/yxtLogin")
    Call<PopResponse<LearningResponse>> getLearningUrl(@Field("param") String param);

    /**
     * @api {post} * 获取业务员统计
     * @apiName metric/statistics
     * @apiParam {JSONObject} param 入参
     */
    @FormUrlEncoded
    @POST("metric/statistics")
    Call<PopResponse<StatisticsResponse>> queryStatistics(@Field("param") String param);

    /**
     * @api {post} * 获取主页排行
     * @apiName achievement/rankForOrder
     * @apiParam {JSONObject} param 入参
     */
    @FormUrlEncoded
    @POST("achievement/rankForOrder")
    Call<PopResponse<RankResponse>> queryRank(@Field("param") String param);

    /**
     * @api {post} * 获取绑定记录列表
     * @apiName metric/bindRecordList
     * @apiParam {JSONObject} param 入参
     */
     @FormUrlEncoded
     @POST("metric/bindRecordList")
     Call<PopResponse<UserListResponse>> queryUserList(@Field("param") String param);

    /**
     * @api {post} * 获取用户清单
     * @apiName metric/showUserRecord
     * @apiParam {JSONObject} param 入参
     */
    @FormUrlEncoded
    @POST("metric/showUserRecord")
    Call<PopResponse<UserRecordResponse>> queryUserRecord(@Field("param") String param);

    /**
     * @api {post} * 检查是否可以替换门店
     * @apiName user/checkChangeStore
     */
    @POST("user/checkChangeStore")
    Call<PopResponse<CheckChangeStoreResponse>> checkChangeStore();

    /**
     * @api {post} * 替换门店
     * @apiName user/changeVenderStore
     * @apiParam {JSONObject} param 入参
     */
    @FormUrlEncoded
    @POST("user/changeVenderStore")
    Call<PopResponse<UserInfo>> changeVenderStore(@Field("param") String param);

    /**
     * @api {post} * 获取供应商门店列表
     * @apiName user/venderStoreList
     */
    @POST("user/venderStoreList")
    Call<PopResponse<ArrayList<Vender>>> getVenderStoreList();


    /**
     * @api {post} * 获取分享配置
     * @apiName share/getConfig
     * @apiParam {JSONObject} param 入参
     */
    @FormUrlEncoded
    @POST("share/getConfig")
    Call<PopResponse<ShareConfigResponse>> getShareConfig(@Field("param") String param);


    /**
     * @api {post} * 领取导购工资
     * @apiName user/wageAccept
     */
    @POST("user/wageAccept")
    Call<PopResponse<EmptyBean>> acceptWage();
}
