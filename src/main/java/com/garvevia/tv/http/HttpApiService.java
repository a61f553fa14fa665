/*
 * Retrofit declaration of the server endpoints. Each method returns an RxJava 1 Observable of
 * HttpResult whose data is either a typed bean or, where the reply shape is loose, a JsonElement
 * the caller reads by hand. Paths are relative and resolve against the Retrofit base URL. GET
 * methods send their arguments as query parameters, while FormUrlEncoded POST methods send Field
 * values as a form body. Signed calls take sign and timestamp as ordinary fields computed by the
 * caller; most take the timestamp as a long, but inputInviteCode takes it as a String.
 */
package com.garvevia.tv.http;

import com.garvevia.tv.bean.Ad;
import com.garvevia.tv.bean.FollowOfficalAccountBean;
import com.garvevia.tv.bean.HomeMovie;
import com.garvevia.tv.bean.TaskListBean;
import com.garvevia.tv.bean.UpgradeData;
import com.garvevia.tv.bean.User;
import com.garvevia.tv.bean.VideoDeitailSuggestResult;
import com.garvevia.tv.bean.VideoDetail;
import com.google.gson.JsonElement;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 接口定义（相对 Config.getHttpDomain()）。标注"需登录"的接口要带 Authorization: Bearer token（BasicInterceptor 添加）。
 * sign 为 EncryptionUtil.getTaskEncryption 对给定文本和时间戳（秒）算出的签名。
 */
public interface HttpApiService {

    // ---------------- 应用 ----------------

    /** 检查更新 */
    @GET("app/check")
    Observable<HttpResult<UpgradeData>> appcheck(@Query("version") String versionName, @Query("channel") String channel);

    // ---------------- 广告 ----------------

    /** 开屏广告 */
    @GET("ad/splash")
    Observable<HttpResult<List<Ad>>> adSplash(@Query("platform") String platform, @Query("ver") String ver);

    /** 播放前广告 */
    @GET("ad/play")
    Observable<HttpResult<List<Ad>>> adPlay(@Query("platform") String platform, @Query("ver") String ver);

    /** 横幅广告，position 如 "play" */
    @GET("ad/banner")
    Observable<HttpResult<List<Ad>>> adBanner(@Query("position") String position, @Query("platform") String platform, @Query("ver") String ver);

    /** 广告点击上报 */
    @FormUrlEncoded
    @POST("ad/click")
    Observable<HttpResult<JsonElement>> adClick(@Field("id") long id, @Field("adType") int adType, @Field("platform") String platform, @Field("ver") String ver);

    // ---------------- 账号 ----------------

    /** 发送验证码，sign 的文本为 phone */
    @FormUrlEncoded
    @POST("user/code")
    Observable<HttpResult<JsonElement>> getPhoneCode(@Field("phone") String phone, @Field("deviceId") String deviceId, @Field("type") int type, @Field("sign") String sign, @Field("timestamp") long timestamp);

    /** 验证码登录，sign 的文本为 phone + code */
    @FormUrlEncoded
    @POST("user/login")
    Observable<HttpResult<User>> login(@Field("phone") String phone, @Field("code") String code, @Field("sign") String sign, @Field("timestamp") long timestamp);

    /** 注册，sign 的文本为 phone + code */
    @FormUrlEncoded
    @POST("user/register")
    Observable<HttpResult<User>> register(@Field("phone") String phone, @Field("code") String code, @Field("sign") String sign, @Field("timestamp") long timestamp);

    /** 需登录。更换手机号，code 发到当前手机号，sign 的文本为 newPhone + code */
    @FormUrlEncoded
    @POST("user/phone/change")
    Observable<HttpResult<User>> changePhone(@Field("newPhone") String newPhone, @Field("code") String code, @Field("sign") String sign, @Field("timestamp") long timestamp);

    /** 需登录。用户信息 */
    @GET("user/info")
    Observable<HttpResult<User>> getUserInfo();

    /** 需登录。填写邀请码，sign 的文本为 userId + code */
    @FormUrlEncoded
    @POST("user/invite")
    Observable<HttpResult<JsonElement>> inputInviteCode(@Field("code") String code, @Field("sign") String sign, @Field("timestamp") String timestamp);

    // ---------------- 任务 / 金币 ----------------

    /** 任务列表（登录时带完成状态） */
    @GET("task/list")
    Observable<HttpResult<List<TaskListBean>>> getTaskList();

    /** 关注公众号任务详情 */
    @GET("task/follow")
    Observable<HttpResult<FollowOfficalAccountBean>> getFollowDetail();

    /** 需登录。完成任务，sign 的文本为 userId + taskId */
    @FormUrlEncoded
    @POST("task/finish")
    Observable<HttpResult<JsonElement>> taskFinish(@Field("taskId") String taskId, @Field("sign") String sign, @Field("timestamp") long timestamp);

    /** 需登录。签到：{"coin":总金币,"reward":本次奖励,"signIn":true,"signInDays":连续天数} */
    @POST("user/signin")
    Observable<HttpResult<JsonElement>> signIn();

    /** 需登录。金币记录：[{"title","coin","time"}] */
    @GET("user/coin/history")
    Observable<HttpResult<JsonElement>> coinHistory();

    /** 兑换商品：[{"id","title","desc","coin","imgUrl"}] */
    @GET("exchange/list")
    Observable<HttpResult<JsonElement>> exchangeList();

    /** 需登录。兑换：{"coin":剩余金币,"item":商品} */
    @FormUrlEncoded
    @POST("exchange/exchange")
    Observable<HttpResult<JsonElement>> exchange(@Field("itemId") String itemId);

    // ---------------- 影片 ----------------

    /** 首页列表，tab：0 频道 / 1 推荐 / 2 发现 */
    @GET("cloud/video/home")
    Observable<HttpResult<List<HomeMovie>>> homeMovies(@Query("tab") int tab);

    /** 搜索 */
    @GET("cloud/video/search")
    Observable<HttpResult<List<HomeMovie>>> searchMovies(@Query("keyword") String keyword);

    /** 影片详情 */
    @GET("cloud/video/detail")
    Observable<HttpResult<VideoDetail>> getMovie(@Query("videoId") long videoId);

    /** 推荐影单 */
    @GET("cloud/video/recommend")
    Observable<HttpResult<VideoDeitailSuggestResult>> videoSuggest(@Query("videoId") String videoId, @Query("ver") String ver, @Query("platform") String platform);

    /** 播放上报 */
    @FormUrlEncoded
    @POST("cloud/video/click")
    Observable<HttpResult<JsonElement>> videoClick(@Field("videoId") long videoId, @Field("lastViewItem") int lastViewItem, @Field("platform") String platform, @Field("ver") String ver);

    /** 播放失败反馈 */
    @FormUrlEncoded
    @POST("cloud/video/feedback")
    Observable<HttpResult<JsonElement>> errorFeedBack(@Field("videoId") String videoId, @Field("playUrl") String playUrl, @Field("platform") String platform, @Field("ver") String ver, @Field("index") String index, @Field("extra") String extra);

    // ---------------- 收藏（需登录） ----------------

    /** {"favorite":1} 为已收藏 */
    @GET("user/favor/state")
    Observable<HttpResult<JsonElement>> favorState(@Query("videoId") long videoId);

    /**
     * Adds the video to favourites. FormUrlEncoded needs at least one Field, which videoId
     * provides, and the long is sent as its decimal text. The reply stays a JsonElement, so
     * success is judged from the envelope code rather than from a typed payload.
     */
    @FormUrlEncoded
    @POST("user/favor")
    Observable<HttpResult<JsonElement>> favor(@Field("videoId") long videoId);

    /**
     * Removes the video from favourites, with the id as a long; Retrofit writes it as decimal
     * text, so 42 goes out as videoId=42.
     */
    @FormUrlEncoded
    @POST("user/favor/cancel")
    Observable<HttpResult<JsonElement>> cancelFavor(@Field("videoId") long videoId);

    /**
     * Overload on the same path taking the id as a String, which is form-encoded as given. "42"
     * here and the long 42 above produce the same body. Java picks the overload from the static
     * argument type, so a long argument selects the previous method and a String selects this one.
     */
    @FormUrlEncoded
    @POST("user/favor/cancel")
    Observable<HttpResult<JsonElement>> cancelFavor(@Field("videoId") String videoId);
}
