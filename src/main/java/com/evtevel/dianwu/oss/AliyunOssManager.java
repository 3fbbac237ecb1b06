/*
 * Uploads local image files to an Aliyun OSS bucket using temporary STS credentials and reports
 * the resulting public object URLs to an EvHttpResponseListener on the main thread. One shared
 * instance holds the OSS client and the credential data. updateConfig must run before either
 * upload method, because both read mData for the bucket and mClient for the request and the URL.
 * uploadImage sends one file and reports its URL. uploadImages starts one asynchronous put per
 * entry and reports once, after every put has succeeded or failed, with the successful URLs in
 * input order.
 */
package com.evtevel.dianwu.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.lanverix.commonlib.http.EvHttpResponseListener;
import com.lanverix.commonlib.http.UploadFileResponse;
import com.lanverix.commonlib.util.EvLog;
import com.lanverix.commonlib.util.EvStringUtil;
import com.evtevel.dianwu.api.AliYunOssSTSResponse;
import com.evtevel.dianwu.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AliyunOssManager {
    private final String TAG = getClass().getSimpleName();

    /**
     * Null until updateConfig runs, and replaced by a new client on each later call.
     */
    private OSSClient mClient;
    /**
     * STS data from the last updateConfig call; its bucket name is read when each request is built
     * and again when each success callback builds the URL.
     */
    private AliYunOssSTSResponse.DataBean mData;

    private AliyunOssManager() {
        mClient = null;
    }

    /**
     * Holder idiom: the JVM creates mInstance when this nested class is first initialized, which
     * happens on the first getInstance call, and class initialization is thread-safe, so no
     * locking is needed.
     */
    private static class SingletonHolder {
        private static AliyunOssManager mInstance = new AliyunOssManager();
    }

    public static AliyunOssManager getInstance() {
        return SingletonHolder.mInstance;
    }

    /**
     * Rebuilds the client from a fresh STS response: the access key id, secret and security token
     * form the credential provider, and the response supplies the endpoint. Only mData and mClient
     * are kept, so calling this again with renewed credentials swaps both.
     */
    public void updateConfig(Context context, AliYunOssSTSResponse.DataBean data) {
        EvLog.d("更新OSS配置信息:" + data);
        mData = data;
        String endpoint = data.getOss_endpoint();

        OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(data.getAccessKeyId(), data.getAccessKeySecret(), data.getSecurityToken());

        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试2次

        mClient = new OSSClient(context, endpoint, credentialProvider, conf);
    }

    public OSSClient getClient(){
        return mClient;
    }

    /**
     * Uploads the file at filePath under objectKey in the configured bucket. On success it builds
     * an UploadFileResponse with code 0 whose fileid and single-entry data list both hold the
     * public URL for objectKey; on failure it reports a fixed message. Either way the listener
     * gets its result call followed by onCompleted, posted to the main thread. With a null
     * listener the upload still runs but nothing is reported.
     */
    public void uploadImage(File file, String objectKey, String filePath, final EvHttpResponseListener responseListener) {
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(mData.getOss_bucket(), objectKey, filePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                EvLog.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // The completion callbacks may run off the main thread, which is why each result is posted
        // through a main-looper Handler before the listener is touched.
        mClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                EvLog.d("当前线程:" + Thread.currentThread().getName());
                EvLog.d("PutObject", "UploadSuccess");
                EvLog.d("ETag", result.getETag());
                EvLog.d("RequestId", result.getRequestId());

                if (responseListener != null) {
                    UploadFileResponse uploadFileResponse = new UploadFileResponse();
                    uploadFileResponse.setCode(0);
                    uploadFileResponse.setMessage("图片上传成功");

                    String resultUrl = mClient.presignPublicObjectURL(mData.getOss_bucket(), objectKey);
                    resultUrl = "" + resultUrl;
                    uploadFileResponse.fileid = resultUrl;

                    ArrayList<String> fileIds = new ArrayList<>();
                    fileIds.add(resultUrl);
                    uploadFileResponse.data = fileIds;


                    EvLog.d("###图片上传成功:" + resultUrl);
                    // Posting keeps onSuccessful before onCompleted and runs both on the main
                    // thread, so listener code can update UI directly.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onSuccessful(uploadFileResponse);
                            responseListener.onCompleted();
                        }
                    });
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }

                // Stays empty for client-side errors such as network failures; it is only logged,
                // and the listener gets the fixed failure text in every case.
                String errstr = "";
                if (serviceException != null) {
                    // 服务异常
                    EvLog.e("ErrorCode", serviceException.getErrorCode());
                    EvLog.e("RequestId", serviceException.getRequestId());
                    EvLog.e("HostId", serviceException.getHostId());
                    EvLog.e("RawMessage", serviceException.getRawMessage());

                    errstr = serviceException.getRawMessage();
                }

                EvLog.d("图片上传失败:" + errstr);

                if (responseListener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseListener.onFailure("图片上传失败");
                            responseListener.onCompleted();
                        }
                    });
                }
            }
        });
    }

    /**
     * Uploads a batch in which each map supplies a File under "file" and an object key under
     * "key". Every entry gets a slot in resultUrlList, filled with its URL on success and left
     * empty on failure. The callback whose count reaches files.size() builds the single response.
     * Example: with three entries where the second fails, the slots end as [url0, "", url2], which
     * becomes data [url0, url2] and an onSuccessful call. If all fail, onFailure is sent. An empty
     * list starts no uploads, so the listener is never called.
     */
    public void uploadImages(final List<Map<String, Object>> files, final EvHttpResponseListener responseListener) {
        // Upload callbacks run on SDK threads while this loop is still adding entries.
        final Map<String, Integer> resultMap = Collections.synchronizedMap(new HashMap<String, Integer>());
        // Counts finished uploads of either outcome. incrementAndGet gives each callback a
        // distinct value, so exactly one callback sees files.size() and reports.
        final AtomicInteger countInteger = new AtomicInteger(0);
        final List<String> resultUrlList = Collections.synchronizedList(new ArrayList<String>());

        for (int i = 0; i < files.size(); i++) {
            Map<String, Object> fileEntry = files.get(i);
            final String filePath = ((File) fileEntry.get("file")).getAbsolutePath();
            final String objectKey = (String) fileEntry.get("key");
            // The map entry and the empty placeholder are added before this entry's put starts, so
            // its callback finds the index and set() stays within the list's size.
            resultMap.put(FileUtils.getLastName(objectKey), i);
            resultUrlList.add("");

            // 构造上传请求
            PutObjectRequest put = new PutObjectRequest(mData.getOss_bucket(), objectKey, filePath);

            // 异步上传时可以设置进度回调
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                }
            });

            mClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                    EvLog.d("当前线程:" + Thread.currentThread().getName());
                    EvLog.d("PutObject", "UploadSuccess");
                    EvLog.d("ETag", result.getETag());
                    EvLog.d("RequestId", result.getRequestId());


                    String resultUrl = mClient.presignPublicObjectURL(mData.getOss_bucket(), objectKey);
                    resultUrl = "" + resultUrl;
                    EvLog.e(TAG, "图片上传成功:" + resultUrl);

                    // The slot is looked up by the last name of the URL, not of the key. If that
                    // name is absent from resultMap, the URL is left out of the result, but the
                    // upload still counts toward completion.
                    String lastname = FileUtils.getLastName(resultUrl);
                    Integer position = resultMap.get(lastname);
                    if (position != null && position >= 0 && position < resultUrlList.size()) {
                        resultUrlList.set(position, resultUrl);
                    }

                    // Incremented only after the slot is written, so when the last callback reads
                    // resultUrlList, every earlier success has already stored its URL.
                    int nowcount = countInteger.incrementAndGet();
                    if (nowcount == files.size()) {
                        EvLog.e(TAG, "上传完成");
                        if (responseListener != null) {
                            UploadFileResponse uploadFileResponse = new UploadFileResponse();
                            uploadFileResponse.setCode(0);
                            uploadFileResponse.setMessage("图片上传成功");

                            uploadFileResponse.fileid = "";

                            // Copies only non-empty slots, which drops failed and unmatched
                            // uploads while keeping input order.
                            ArrayList<String> successList = new ArrayList<>();

                            for (String u : resultUrlList) {
                                if (EvStringUtil.isNotEmpty(u)) {
                                    successList.add(u);
                                }
                            }

                            uploadFileResponse.data = successList;

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (successList.size() > 0) {
                                        //至少有一张上传成功
                                        responseListener.onSuccessful(uploadFileResponse);
                                        responseListener.onCompleted();
                                    } else {
                                        //全部上传失败
                                        responseListener.onFailure("图片上传失败");
                                        responseListener.onCompleted();
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }

                    String errstr = "";
                    if (serviceException != null) {
                        // 服务异常
                        EvLog.e("ErrorCode", serviceException.getErrorCode());
                        EvLog.e("RequestId", serviceException.getRequestId());
                        EvLog.e("HostId", serviceException.getHostId());
                        EvLog.e("RawMessage", serviceException.getRawMessage());

                        errstr = serviceException.getRawMessage();
                    }

                    EvLog.d("图片上传失败:" + errstr);
                    // Failures count toward completion too, so the batch still finishes when its
                    // last upload fails; this entry's slot stays the empty placeholder.
                    int nowcount = countInteger.incrementAndGet();
                    if (nowcount == files.size()) {
                        if (responseListener != null) {
                            // Built the same way as on the success path, so the outcome depends
                            // only on how many slots hold URLs, not on which callback finished
                            // last.
                            UploadFileResponse uploadFileResponse = new UploadFileResponse();
                            uploadFileResponse.setCode(0);
                            uploadFileResponse.setMessage("图片上传成功");

                            uploadFileResponse.fileid = "";

                            ArrayList<String> successList = new ArrayList<>();

                            for (String u : resultUrlList) {
                                if (EvStringUtil.isNotEmpty(u)) {
                                    successList.add(u);
                                }
                            }

                            uploadFileResponse.data = successList;

                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (successList.size() > 0) {
                                        //至少有一张上传成功
                                        responseListener.onSuccessful(uploadFileResponse);
                                        responseListener.onCompleted();
                                    } else {
                                        //全部上传失败
                                        responseListener.onFailure("图片上传失败");
                                        responseListener.onCompleted();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

    }
}
