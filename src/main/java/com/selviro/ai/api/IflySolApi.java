/*
 * Builds one cached Retrofit service whose HTTP client adds four headers to every request in an
 * interceptor: a tenant id, a signature, a millisecond timestamp and a device id. The signature is
 * the lowercase hex MD5 of the tenant id followed by the timestamp, then HMAC-SHA1-signed with the
 * API key and Base64-encoded. The device id has each of its bytes shifted by a key summed from
 * that same timestamp string, and the result is Base64-encoded. create adds DNS, timeouts and
 * logging to the shared builder, then stores the service in a static field.
 */
package com.selviro.ai.api;

import com.selviro.ai.constant.Key;
import com.selviro.ai.util.AppUtil;
import com.selviro.ai.util.ContextUtil;
import com.selviro.ai.util.LogUtil;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class IflySolApi {
    private static final String TAG = "IflySolApi";
    private static final String HEADER_TENANT_ID = "tenantId";
    private static final String HEADER_SIGNATURE = "signature";
    private static final String HEADER_TIMESTAMP = "ts";
    private static final String HEADER_DEVICE_ID = "deviceId";
    private static final String BASE_URL = "https://jiyao-api.xfyun.cn";
    
    private static IflySolService iflySolService;
    /**
     * The builder is created at class load with only the signing interceptor. create changes this
     * same builder rather than a copy, so its setup block must run only once, and create relies on
     * its null check for that.
     */
    private static final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient()
            .newBuilder()
            .addInterceptor(chain -> {
                // 生成时间戳
                long ts = System.currentTimeMillis();
                // One string feeds both the ts header and the device id key. Both therefore come
                // from the same instant, whereas reading the clock twice could give values that
                // disagree.
                String tsStr = String.valueOf(ts);
                
                // Headers are computed again on every request, so a changed tenant id, API key or
                // device id takes effect on the next call without rebuilding the client.
                return chain.proceed(chain.request().newBuilder()
                        .addHeader(HEADER_TENANT_ID, Key.getIflySolTenantId())
                        .addHeader(HEADER_SIGNATURE, generateSignature(Key.getIflySolTenantId(), Key.getIflySolApiKey(), ts))
                        .addHeader(HEADER_TIMESTAMP, tsStr)
                        .addHeader(HEADER_DEVICE_ID, encodeDeviceId(AppUtil.getAndroidId(ContextUtil.getAppContext()), tsStr))
                        .build()
                );
            });
    
    public static IflySolService create() {
        if (iflySolService == null) {
            // This interceptor is added after the signing interceptor, so it logs the request that
            // already carries the headers. At BASIC level only request and response lines are
            // printed, not header values.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
                LogUtil.info(TAG, message);
            });
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient client;
            // The DNS, timeouts and logging interceptor stay on the shared builder from here on,
            // which is why this code sits inside the null check.
            client = okHttpClientBuilder
                    .dns(new IPv4PreferDns())
                    .connectTimeout(100, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(100, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .build();
            
            Retrofit.Builder builder = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create());
            
            Retrofit retrofit = builder.build();
            
            // The service is cached for the life of the process, and later calls return this same
            // instance.
            iflySolService = retrofit.create(IflySolService.class);
        }
        return iflySolService;
    }
    
    /**
     * 生成签名
     *
     * @param tenantId 租户ID
     * @param apiKey   密钥
     * @param ts       时间戳
     * @return 签名信息
     */
    private static String generateSignature(String tenantId, String apiKey, long ts) {
        try {
            // For tenant T and ts 1234, the string is T1234. Its 32-character hex MD5 becomes the
            // HMAC message, and apiKey becomes the HMAC key.
            String str = tenantId + ts;
            String mD5 = md5(str);
            return hmacSHA1Encrypt(mD5, apiKey);
        } catch (Exception e) {
            // Any failure, including the checked digest and MAC exceptions, surfaces as an
            // unchecked exception thrown from inside the interceptor.
            throw new RuntimeException("⽣成签名失败", e);
        }
    }
    
    /**
     * 使用HMAC-SHA1算法加密
     *
     * @param encryptText 原文
     * @param encryptKey  密钥
     * @return 加密后的字符串
     * @throws SignatureException 签名异常
     */
    private static String hmacSHA1Encrypt(String encryptText, String encryptKey) throws SignatureException {
        byte[] rawHmac;
        try {
            // An empty key makes SecretKeySpec throw IllegalArgumentException. That exception is
            // not caught here, but generateSignature wraps it.
            byte[] data = encryptKey.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec signingKey = new SecretKeySpec(data, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] text = encryptText.getBytes(StandardCharsets.UTF_8);
            // doFinal over the 32 hex characters gives a 20-byte SHA-1 MAC.
            rawHmac = mac.doFinal(text);
        } catch (InvalidKeyException e) {
            throw new SignatureException("InvalidKeyException:" + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureException("NoSuchAlgorithmException:" + e.getMessage());
        }
        // Twenty bytes Base64-encode to 28 characters, ending in one '=' pad.
        return new String(Base64.getEncoder().encode(rawHmac));
    }
    
    /**
     * 计算MD5
     *
     * @param cipher 输入字符串
     * @return MD5字符串
     * @throws NoSuchAlgorithmException 没有算法异常
     */
    private static String md5(String cipher) throws NoSuchAlgorithmException {
        char[] hexDigits = {
                '0', '1', '2', '3',
                '4', '5', '6', '7',
                '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f'};
        // getBytes without a charset uses the platform default, unlike the UTF-8 used elsewhere in
        // this class. For ASCII input such as digits, the bytes are the same either way.
        byte[] btInput = cipher.getBytes();
        MessageDigest mdInst = MessageDigest.getInstance("MD5"); // 获得MD5摘要算法的 MessageDigest 对象
        mdInst.update(btInput); // 使用指定的字节更新摘要
        byte[] md = mdInst.digest(); // 获得密文
        // Each digest byte becomes two hex characters, so the 16-byte MD5 becomes 32 characters.
        char[] str = new char[md.length * 2];
        int i = 0;
        for (byte b : md) { // 从以下⾏代码开始⽤⼗六进制⽅式转换字符
            int k = b;
            // The byte is sign-extended to int, so >>> 4 alone would leave high bits set, and the
            // 0xf mask keeps only the upper nibble. For b = -1 (0xff), k >>> 4 is 0x0fffffff, the
            // mask gives 15, and the pair is ff.
            str[i++] = hexDigits[k >>> 4 & 0xf];
            str[i++] = hexDigits[k & 0xf];
        }
        return new String(str);
    }
    
    private static String encodeDeviceId(String deviceId, String tm) {
        
        // The key comes from the same timestamp string sent in the ts header, so the encoded value
        // changes with every request and can be reversed from that header.
        int key = computeKey(tm);
        byte[] deviceIdBytes = deviceId.getBytes(StandardCharsets.UTF_8);
        byte[] encoded = new byte[deviceIdBytes.length];
        for (int i = 0; i < deviceIdBytes.length; i++) {
            // The subtraction happens in int, and the cast keeps the low 8 bits, so it wraps
            // modulo 256. Byte 97 with key 900 gives -803, which is stored as -35 (0xdd).
            encoded[i] = (byte) (deviceIdBytes[i] - key);
        }
        // The byte count is unchanged by the shift. Base64 turns the raw bytes, which are not
        // valid text in general, into a header-safe string.
        return Base64.getEncoder().encodeToString(encoded);
    }
    
    private static int computeKey(String tm) {
        byte[] timeBytes = tm.getBytes(StandardCharsets.UTF_8);
        int key = 0;
        for (byte timeByte : timeBytes) {
            // & binds tighter than ^, so each byte is taken as unsigned, XORed with 0x7b and added
            // to the sum. The digit '1' (0x31) contributes 0x4a = 74, and a 13-digit millisecond
            // string gives a key between 858 and 1027.
            key += (timeByte & 0xff ^ 0x7b);
        }
        return key;
    }
    
}
