/*
 * Static helpers that send the app's backend requests through EvHttpMamager and keep some of the
 * results on the device for later reads. Report lists are rewritten into a greenDAO table that
 * getReportList reads back, external links are cached as a JSON string that getExternLinksList
 * parses, and bridge auth results are stored as AuthItem rows with an absolute expiry time. The
 * two upload methods share one cached Aliyun OSS STS config under a common key: they reuse it
 * while it has not expired, otherwise they fetch a new one with updateAliyunOssSTS, cache it,
 * configure AliyunOssManager and only then upload. Most requests read the access token and current
 * store from the AppShareDataManager singleton at call time, so they send whatever session state
 * is current when called.
 */
package com.evtevel.dianwu.business;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanverix.commonlib.EvAppContext;
import com.lanverix.commonlib.http.EvBaseResponse;
import com.lanverix.commonlib.http.EvHttpMamager;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.util.EvDateTimeUtil;
import com.lanverix.commonlib.util.EvGsonUtil;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.evtevel.dianwu.api.AliYunOssSTSResponse;
import com.evtevel.dianwu.api.AuthCheckResponse;
import com.evtevel.dianwu.api.ExternLinkListResponse;
import com.evtevel.dianwu.api.ReportListResponse;
import com.evtevel.dianwu.api.UserSettingsResponse;
import com.evtevel.dianwu.api.VersionResponse;
import com.evtevel.dianwu.bean.AuthItem;
import com.evtevel.dianwu.bean.AuthItemDao;
import com.evtevel.dianwu.bean.DaoMaster;
import com.evtevel.dianwu.bean.DaoSession;
import com.evtevel.dianwu.bean.ExternLinkItem;
import com.evtevel.dianwu.bean.ReportItem;
import com.evtevel.dianwu.bean.ReportItemDao;
import com.evtevel.dianwu.db.EvDBManager;
import com.evtevel.dianwu.oss.AliyunOssManager;
import com.evtevel.dianwu.util.AppShareDataManager;
import com.evtevel.dianwu.util.EvNetworkConfig;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:    业务对象，封装与所有其它网络请求相关的业务逻辑，例如上传文件等
 */
public class OtherBusiness {

    /**
     * 客户端版本检查  URL
     */
    private static final String URL_VERSION_CHECK = "/manager_app/version";

    /**
     * 意见反馈URL
     */
    private static final String URL_FEEDBACK = "/manager_app/issue";

    /**
     * 报表列表
     */
    private static final String URL_REPORT_LIST = "/manager_app/report/components";

    /**
     * 外接链接列表
     */
    private static final String URL_VENDER_LINKS = "/manager_app/settings/external_links";

    /**
     * 用户消息通知设置 URL
     */
    private static final String URL_USER_SETTINGS = "/manager_app/user/settings";

    /**
     * 更新阿里云文件服务器STS  URL
     */
    private static final String URL_OSS_STS = "/uploader/api/"; //使用的是POST方式请求

    /**
     * 授权验证
     */
    private static final String URL_AUTH_CHECK = "/manager_app/auth/check";

    /**
     * 上传图片文件
     */
    private static final String URL_UPLOAD_IMAGE = "/images/upload";


    /**
     * 更新阿里云OSS的STS配置
     *
     * @param responseListener
     */
    public static void updateAliyunOssSTS(EvHttpResponseListener responseListener) {

        // The STS request is sent as a plain POST with form-style params rather than a JSON body,
        // and the token is read from the shared session at call time.
        Map<String, Object> params = new HashMap<>();
        /**
         * token :         访问令牌
         */
        params.put("action", "getStsToken");
        params.put("token", AppShareDataManager.getInstance().mAccessToken);

        // The response is parsed as AliYunOssSTSResponse; uploadFile and uploadFiles cast the
        // result to that type in their listeners, so this class and those casts must stay in step.
        EvHttpMamager.getInstance().sendAsyncPostRequest(EvNetworkConfig.getBaseUrl() + URL_OSS_STS, responseListener, AliYunOssSTSResponse.class, params, null);
    }

    /**
     * 意见反馈
     *
     * @param description 意见描述
     */
    public static void submitFeedBack(String token, String uid, String description, String pic, EvHttpResponseListener responseListener) {

        // Unlike most methods here, token and uid come from the caller rather than from
        // AppShareDataManager, and all fields go into a JSON body.
        Map<String, Object> params = new HashMap<>();
        /**
         * token :         访问令牌
         *
         */
        params.put("token", token);
        params.put("uid", uid);
        params.put("content", description);
        // An empty pic leaves the key out entirely, so the server sees no pic field instead of an
        // empty string.
        if (!EvStringUtil.isEmpty(pic)) {
            params.put("pic", pic);
        }

        String paramJSON = EvGsonUtil.toJson(params);

        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_FEEDBACK, responseListener, EvBaseResponse.class, paramJSON);
    }

    /**
     * 检测客户端版本
     */
    public static void versionCheck(EvHttpResponseListener responseListener) {

        Map<String, Object> paramsList = new HashMap<>();
        // The os field is sent as the integer 1 and serialized into the JSON string that goes with
        // the GET request; no auth headers are passed.
        paramsList.put("os", 1);
        String paramJSON = EvGsonUtil.toJson(paramsList);

        EvHttpMamager.getInstance().sendAsyncGetJSONRequest(EvNetworkConfig.getBaseUrl() + URL_VERSION_CHECK, responseListener, VersionResponse.class, paramJSON);
    }

    /**
     * 更新报表列表
     *
     * @param token      accessToken
     * @param secId      店铺id
     * @param callbackEx
     */
    public static void updateReportList(String token, String secId, final EvHttpResponseListener callbackEx) {
        // This map holds request headers, not body fields, which is why Content-Type sits next to
        // the auth values; token and secId come from the caller here.
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");
        /**
         * x-auth-token    string  是  接口访问令牌accessToken
         * x-auth-secid    string  是  门店id
         */
        params.put("x-auth-token", token);
        params.put("x-auth-secid", secId);

        // The caller's listener is wrapped so that the list is written to the local DB before
        // callbackEx.onSuccessful runs, so a caller that reads getReportList in its callback sees
        // the new rows; a null callbackEx just refreshes the DB.
        EvHttpMamager.getInstance().sendAsyncGetJSONRequest(EvNetworkConfig.getBaseUrl() + URL_REPORT_LIST, new EvHttpResponseListener<ReportListResponse>() {
            @Override
            public void onSuccessful(ReportListResponse data) {
                // saveReportListToLocalDB iterates the list with size(), so it needs a non-null
                // list from the response.
                saveReportListToLocalDB(data.getData());
                if (callbackEx != null) {
                    callbackEx.onSuccessful(data);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (callbackEx != null) {
                    callbackEx.onFailure(errMsg);
                }
            }

            @Override
            public void onCompleted() {
                if (callbackEx != null) {
                    callbackEx.onCompleted();
                }
            }
        }, ReportListResponse.class, "", params);
    }

    /**
     * 更新外接链接列表
     *
     * @param token      accessToken
     * @param secId      店铺id
     * @param callbackEx
     */
    public static void getExternLinkList(String token, String secId, final EvHttpResponseListener callbackEx) {
        // The headers here are filled from the shared session state, not from the token and secId
        // arguments.
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");
        /**
         * x-auth-token    string  是  接口访问令牌accessToken
         * x-auth-secid    string  是  门店id
         */
        if (AppShareDataManager.getInstance().mAccessToken != null)
            params.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        // With no current store (before one is chosen or after logout) the sec id header is left
        // out. The same applies in the other methods that build these headers.
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null)
            params.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());

        // A POST with an empty JSON body; on success the links are cached with saveExternLinks
        // before the caller is told, so getExternLinksList already returns them inside the
        // callback.
        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_VENDER_LINKS, new EvHttpResponseListener<ExternLinkListResponse>() {
            @Override
            public void onSuccessful(ExternLinkListResponse data) {
                saveExternLinks(data.getData());
                if (callbackEx != null) {
                    callbackEx.onSuccessful(data);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (callbackEx != null) {
                    callbackEx.onFailure(errMsg);
                }
            }

            @Override
            public void onCompleted() {
                if (callbackEx != null) {
                    callbackEx.onCompleted();
                }
            }
        }, ExternLinkListResponse.class, "", params);
    }

    /**
     * 将报表列表保存到本地数据库
     *
     * @param mReportLists
     */
    private static void saveReportListToLocalDB(final List<ReportItem> mReportLists) {
        //不存在则创建DB
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(EvAppContext.getAppContext(), "LanveRixManager.db", null);
        // A new helper is opened on each call and closed at the end, so no connection is held
        // between refreshes.
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
        DaoSession daoSession = daoMaster.newSession();

        final ReportItemDao daoReport = daoSession.getReportItemDao();
        // The delete and the inserts run in one greenDAO transaction, so if an insert throws, the
        // whole change rolls back and the old list stays in place rather than a half-written one.
        daoReport.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // The table is replaced, not merged: with 5 rows stored and 3 returned by the
                // server, 3 rows remain afterwards.
                daoReport.deleteAll();
                for (int i = 0; i < mReportLists.size(); i++) {
                    ReportItem report = mReportLists.get(i);
                    // insertOrReplace means two items with the same key in one response leave only
                    // the later one.
                    daoReport.insertOrReplace(report);
                }
            }
        });
        // Closing happens after runInTx has returned, so the transaction has already committed or
        // rolled back.
        helper.close();
    }

    /**
     * 将外接链接保存到本地
     *
     * @param mExternLinkList
     */
    private static void saveExternLinks(List<ExternLinkItem> mExternLinkList) {
        // A null list keeps the earlier cache as it was, while an empty list is still serialized
        // and replaces it.
        if (mExternLinkList != null) {
            String strExternLinks = EvGsonUtil.toJson(mExternLinkList);
            if (strExternLinks != null) {
                // cacheString takes the value first and the key second; the key must match the one
                // read in getExternLinksList.
                AppShareDataManager.getInstance().cacheString(strExternLinks, "K_EXTERN_LINKS");
            }
        }
    }

    /**
     * 获取外接链接列表
     */
    public static List<ExternLinkItem> getExternLinksList() {
        List<ExternLinkItem> mExternLinkList;
        // Reads the JSON string written by saveExternLinks under the same key.
        String str = AppShareDataManager.getInstance().getCacheString("K_EXTERN_LINKS");
        // A TypeToken is needed because of type erasure; without it Gson would not know to build
        // ExternLinkItem objects for the list elements.
        Type type = new TypeToken<List<ExternLinkItem>>() {
        }.getType();
        // Gson returns null for a null input string, so callers can get null when nothing has been
        // cached yet.
        mExternLinkList = new Gson().fromJson(str, type);

        return mExternLinkList;
    }

    /**
     * 获取报表列表
     */
    public static List<ReportItem> getReportList() {
        //不存在则创建DB
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(EvAppContext.getAppContext(), "LanveRixManager.db", null);
        DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
        DaoSession daoSession = daoMaster.newSession();

        ReportItemDao daoReport = daoSession.getReportItemDao();
        // All rows are read with no ordering clause; they are whatever updateReportList last
        // stored.
        List<ReportItem> listReport = daoReport.queryBuilder().list();
        helper.close();
        return listReport;
    }

    /**
     * 获取用户消息通知设置
     *
     * @param callback
     */
    public static void getUserNotificationSetting(final EvHttpResponseListener callback) {
        // Headers come from the shared session; the callback is handed straight to the HTTP layer
        // and nothing is cached locally.
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json");
        /**
         * x-auth-token    string  是  接口访问令牌accessToken
         * x-auth-secid    string  是  门店id
         */
        if (AppShareDataManager.getInstance().mAccessToken != null)
            params.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null)
            params.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());

        EvHttpMamager.getInstance().sendAsyncGetJSONRequest(EvNetworkConfig.getBaseUrl() + URL_USER_SETTINGS, callback, UserSettingsResponse.class, "", params);
    }

    /**
     * 提交用户消息通知设置
     *
     * @param params
     * @param callback
     */
    public static void submitUserSetting(Map<String, Object> params, final EvHttpResponseListener callback) {
        // Same header rules as the GET above, but the settings go to the same URL as a POST with a
        // JSON body.
        Map<String, String> paramsHeader = new HashMap<>();
        paramsHeader.put("Content-Type", "application/json");
        /**
         * x-auth-token    string  是  接口访问令牌accessToken
         * x-auth-secid    string  是  门店id
         */
        if (AppShareDataManager.getInstance().mAccessToken != null)
            paramsHeader.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null)
            paramsHeader.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());

        Map<String, Object> paramsList = new HashMap<>();
        // The caller's entries are copied into a new map before serializing, so the caller's map
        // is not modified; params must not be null because putAll needs a map.
        paramsList.putAll(params);

        String paramJSON = EvGsonUtil.toJson(paramsList);

        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_USER_SETTINGS, callback, EvBaseResponse.class, paramJSON, paramsHeader);
    }

    /**
     * 通用方法  上传文件到阿里云OSS
     *
     * @param ctx              上下文
     * @param file             文件
     * @param uploadPath       上传路径
     * @param responseCallback 响应
     */
    public static void uploadFile(final Context ctx, final File file, final String uploadPath, final EvHttpResponseListener responseCallback) {
        // Stays null unless a cached config is found; it is only used in the branch that reuses
        // the cache.
        AliYunOssSTSResponse.DataBean aliOSSConfig = null;

        // Starts as true so that an empty cache always leads to a new STS request.
        Boolean updateSTS = true;

        // The same key is used by uploadFiles, so credentials fetched by either method are reused
        // by both.
        final String key = "key_aliyun_sts";
        //首先从缓存中拿到阿里云的配置信息，判断是否过期，过期的话直接更新，否则使用缓存里的信息
        String cacheSTS = AppShareDataManager.getInstance().getCacheString(key);
        if (EvStringUtil.isNotEmpty(cacheSTS)) {
            // The expiration in the cached config is turned from UTC into a local time string,
            // then parsed into a Date and compared with the current time.
            aliOSSConfig = EvGsonUtil.toType(cacheSTS, AliYunOssSTSResponse.DataBean.class);
            String utcTimeString = EvDateTimeUtil.utc2Local(aliOSSConfig.getExpiration());
            EvLog.d("通过缓存获取STS配置信息，过期时间为:" + utcTimeString);
            Date dateExpire = EvDateTimeUtil.parse(utcTimeString);
            // Only an expiration earlier than now counts as expired; a config expiring one second
            // from now is still reused, since no margin is subtracted.
            if (dateExpire.before(new Date())) {
                EvLog.e("==========STS缓存缓存已过期!!!===========");
                updateSTS = true;
            } else {
                updateSTS = false;
            }
        }

        if (updateSTS) {
            // On the refresh path the upload only starts once the new STS config has arrived, so
            // nothing is uploaded if that request fails.
            EvLog.d("开始更新STS配置信息...");
            //更新阿里云OSS
            //1、更新阿里云OSS请求配置
            updateAliyunOssSTS(new EvHttpResponseListener() {
                @Override
                public void onSuccessful(Object response) {
                    //请求成功后提交上传文件参数，执行上传
                    AliYunOssSTSResponse responseData = (AliYunOssSTSResponse) response;
                    EvLog.e("###阿里云OSS更新成功，失效时间为:" + responseData.getData().getExpiration());

                    EvLog.d("上传文件:" + file.getAbsolutePath());

                    //缓存阿里云OSS配置信息
                    AppShareDataManager.getInstance().cacheString(EvGsonUtil.toJson(responseData.getData()), key);

                    // The new config is cached first so the next upload can reuse it, and
                    // AliyunOssManager is configured before uploadImage because the upload uses
                    // that configuration.
                    AliyunOssManager.getInstance().updateConfig(ctx, responseData.getData());

                    //使用配置好的OSS上传文件
                    AliyunOssManager.getInstance().uploadImage(file, uploadPath, file.getAbsolutePath(), responseCallback);
                }

                @Override
                public void onFailure(String errMsg) {
                    // The server's error text is only logged; the caller gets a fixed message
                    // instead.
                    EvLog.e("###阿里云OSS更新失败:" + errMsg);
                    if (responseCallback != null) {
                        responseCallback.onFailure("更新阿里云OSS配置出了点问题");
                    }
                }

                // Left empty, so responseCallback.onCompleted is not called for the STS request
                // itself.
                @Override
                public void onCompleted() {

                }
            });
        } else {
            //使用缓存的阿里云OSS配置
            AliyunOssManager.getInstance().updateConfig(ctx, aliOSSConfig);

            //使用配置好的OSS上传文件
            AliyunOssManager.getInstance().uploadImage(file, uploadPath, file.getAbsolutePath(), responseCallback);
        }
    }

    /**
     * 通用方法  上传文件到阿里云OSS
     *
     * @param ctx              上下文
     * @param contents         文件列表
     * @param responseCallback 响应
     */
    public static void uploadFiles(final Context ctx, final List<Map<String, Object>> contents, final EvHttpResponseListener responseCallback) {
        // 文件列表为空时仅在有回调的情况下报错返回
        if ((contents == null || contents.size() == 0) && responseCallback != null) {
            // Returns before any STS or cache work, so the caller gets only this failure.
            responseCallback.onFailure("上传文件有误");
            return;
        }

        // Same cache check and refresh flow as uploadFile, sharing the same cached config, but the
        // whole list goes to uploadImages.
        final String key = "key_aliyun_sts";
        //1、首先从缓存中拿到阿里云的配置信息，判断是合规，如果合规则直接使用，否则更新
        String cacheSTS = AppShareDataManager.getInstance().getCacheString(key);
        Boolean updateSTS = true;
        AliYunOssSTSResponse.DataBean aliOSSConfig = null;

        if (EvStringUtil.isNotEmpty(cacheSTS)) {
            aliOSSConfig = EvGsonUtil.toType(cacheSTS, AliYunOssSTSResponse.DataBean.class);
            String utcTimeString = EvDateTimeUtil.utc2Local(aliOSSConfig.getExpiration());
            EvLog.d("通过缓存获取STS配置信息，过期时间为:" + utcTimeString);
            Date dateExpire = EvDateTimeUtil.parse(utcTimeString);
            if (dateExpire.before(new Date())) {
                EvLog.e("==========STS缓存缓存已过期!!!===========");
                updateSTS = true;
            } else {
                updateSTS = false;
            }
        }

        //根据缓存的阿里云配置更新后的情况做出处理
        if (updateSTS) {
            EvLog.d("开始更新STS配置信息...");
            //更新阿里云OSS
            //更新阿里云OSS请求配置
            updateAliyunOssSTS(new EvHttpResponseListener() {
                @Override
                public void onSuccessful(Object response) {
                    AliYunOssSTSResponse responseData = (AliYunOssSTSResponse) response;
                    EvLog.e("###阿里云OSS更新成功，失效时间为:" + responseData.getData().getExpiration());

                    //缓存阿里云OSS配置信息
                    AppShareDataManager.getInstance().cacheString(EvGsonUtil.toJson(responseData.getData()), key);

                    // Configuring must come before uploadImages, which sends the full contents
                    // list with the caller's callback.
                    AliyunOssManager.getInstance().updateConfig(ctx, responseData.getData());

                    //使用配置好的OSS上传文件
                    AliyunOssManager.getInstance().uploadImages(contents, responseCallback);
                }

                @Override
                public void onFailure(String errMsg) {
                    EvLog.e("###阿里云OSS更新失败:" + errMsg);
                    if (responseCallback != null) {
                        responseCallback.onFailure("更新阿里云OSS配置出了点问题");
                    }
                }

                @Override
                public void onCompleted() {

                }
            });

        } else {
            //使用缓存的阿里云OSS配置
            AliyunOssManager.getInstance().updateConfig(ctx, aliOSSConfig);

            //使用配置好的OSS上传文件
            AliyunOssManager.getInstance().uploadImages(contents, responseCallback);
        }
    }

    /**
     * 数据桥的合法性验证
     *
     * @param appId            应用ID
     * @param appToken         应用 token
     * @param useCache         是否使用缓存
     * @param responseCallback 结果回调
     */
    public static void checkBridgeAuth(final String appId, final String appToken, final boolean useCache, final EvHttpResponseListener responseCallback) {
        // Both values are required because they form the cache lookup key and the request body.
        if (EvStringUtil.isEmpty(appId) || EvStringUtil.isEmpty(appToken)) {
            if (responseCallback != null) {
                responseCallback.onFailure("参数非法,appId和appToken不能为空");
            }
            return;
        }

        //如果使用缓存则首先去查一次缓存库
        if (useCache) {
            EvLog.d("使用缓存信息进行校验");
            // The auth cache uses the shared session from EvDBManager, not a helper opened per
            // call as the report methods do.
            DaoSession daoSession = EvDBManager.getInstance().getDaoSession();
            AuthItemDao authItemDao = daoSession.getAuthItemDao();
            // Rows must match both appId and appToken; if several match, only the first is used.
            List<AuthItem> authItemList = authItemDao.queryBuilder().where(AuthItemDao.Properties.AppId.eq(appId), AuthItemDao.Properties.AppToken.eq(appToken)).list();
            if (authItemList != null && authItemList.size() > 0) {
                //查到缓存
                AuthItem authItem = authItemList.get(0);
                EvLog.w("授权信息缓存命中:" + authItem.toString());
                EvLog.e("缓存失效时间为:" + EvDateTimeUtil.getDateToString(authItem.getTimeStamp(), "yyyy-MM-dd HH:mm:ss:SSS"));
                long curMillis = System.currentTimeMillis();
                // timeStamp holds the absolute expiry in milliseconds, set when the entry was
                // cached; for example an expire of 600 seconds stored at time T gives T + 600000,
                // so a call before then is a hit. A row failing this test is deleted and the
                // method falls through to the server.
                if (authItem.getExpire() > 0 && curMillis < authItem.getTimeStamp()) {
                    // A hit builds a success response locally, with code 0, and makes no network
                    // call.
                    AuthCheckResponse authCheckResponse = new AuthCheckResponse();
                    authCheckResponse.setCode(0);
                    authCheckResponse.setMessage("授权成功");
                    authCheckResponse.setCompany_id(authItem.getCompanyId());
                    authCheckResponse.setExpire(authItem.getExpire());

                    if (responseCallback != null) {
                        responseCallback.onSuccessful(authCheckResponse);
                        EvLog.d("授权校验成功");
                    }

                    // This return skips the network path, so on a cache hit onCompleted is never
                    // called, while the network path does forward it.
                    return;
                } else {
                    //对于过期的缓存则清除
                    authItemDao.delete(authItem);
                    EvLog.d("删除无效的授权缓存信息");
                }
            } else {
                // With no matching row, the code goes on to ask the server.
                EvLog.w("未查询到授权缓存信息");
            }
        }

        //无缓存或不使用缓存
        Map<String, String> header = new HashMap<>();
        // Headers follow the same session rules as the other requests in this file.
        header.put("Content-Type", "application/json");
        if (AppShareDataManager.getInstance().mAccessToken != null)
            header.put("x-auth-token", AppShareDataManager.getInstance().mAccessToken);
        if (AppShareDataManager.getInstance().mCurrentStore != null && AppShareDataManager.getInstance().mCurrentStore.getSec_id() != null)
            header.put("x-auth-secid", AppShareDataManager.getInstance().mCurrentStore.getSec_id());

        Map<String, Object> paramsList = new HashMap<>();
        if (appId != null)
            paramsList.put("appid", appId);
        if (appToken != null)
            paramsList.put("apptoken", appToken);
        // The user id is turned into a string by concatenation and left out when no user is set.
        if (AppShareDataManager.getInstance().mCurrentUser != null)
            paramsList.put("uid", AppShareDataManager.getInstance().mCurrentUser.getId() + "");

        String paramJSON = EvGsonUtil.toJson(paramsList);

        EvHttpMamager.getInstance().sendAsyncPostJSONRequest(EvNetworkConfig.getBaseUrl() + URL_AUTH_CHECK, new EvHttpResponseListener<AuthCheckResponse>() {
            @Override
            public void onSuccessful(AuthCheckResponse data) {
                //若服务器未支持缓存则不予缓存
                if (data.getExpire() > 0) {
                    EvLog.d("更新授权缓存信息");

                    // Only responses with a positive expire are cached, matching the expire > 0
                    // test that a later cache read needs to accept the row.
                    AuthItem authItem = new AuthItem();
                    authItem.setAppId(appId);
                    authItem.setAppToken(appToken);
                    authItem.setCompanyId(data.getCompany_id());
                    authItem.setExpire(data.getExpire());
                    // Expire is in seconds, so it is scaled by 1000 and added to the current time
                    // to get the absolute expiry in milliseconds.
                    authItem.setTimeStamp(System.currentTimeMillis() + data.getExpire() * 1000);

                    DaoSession daoSession = EvDBManager.getInstance().getDaoSession();
                    // Without a DB session the result is not cached, but the caller still gets
                    // onSuccessful below.
                    if (daoSession != null) {
                        // The returned row id is only logged; a failed insert does not change what
                        // the caller receives.
                        long result = daoSession.getAuthItemDao().insertOrReplace(authItem);
                        if (result > 0) {
                            EvLog.d("授权信息缓存成功," + authItem.toString());
                        } else {
                            EvLog.d("授权信息缓存失败," + authItem.toString());
                        }
                    }
                }

                // The callback runs after caching, so a checkBridgeAuth call with useCache made
                // from inside the callback can already hit the new row.
                if (responseCallback != null) {
                    responseCallback.onSuccessful(data);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (responseCallback != null) {
                    responseCallback.onFailure(errMsg);
                }
            }

            @Override
            public void onCompleted() {
                if (responseCallback != null) {
                    responseCallback.onCompleted();
                }
            }
        }, AuthCheckResponse.class, paramJSON, header);
    }

    /**
     * 清空所有授权缓存
     */
    public static void clearAuthInfoCache() {
        // Deleting every row means the next checkBridgeAuth with useCache set finds no row and has
        // to ask the server.
        DaoSession daoSession = EvDBManager.getInstance().getDaoSession();
        AuthItemDao authItemDao = daoSession.getAuthItemDao();
        if (authItemDao != null) {
            authItemDao.deleteAll();
        }
    }
}
