/*
 * Base request type for the app's API calls. It adds the shared member and platform parameters to
 * each POST body, signs that body, and unwraps the server's status, message and response envelope
 * before the inherited parser sees the payload. getPostData fills a JSON object through
 * populateJsonAtLevel at level 1, replaces nonce and the member fields, and sends the JSON string
 * along with a hash of that string plus the configured secret key. On the reply path,
 * parseJsonAtLevel records message and status and then maps the inner response object, the outer
 * object, or nothing, depending on the status. Subclasses extend getJsonMapping by calling super
 * first and appending their own mappings.
 */
package com.velrivan.api;

import com.json.mapping.JsonMapper;
import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ApiRequest;
import com.app.request.ResultCallback;
import com.d.d.AppException;
import com.d.d.LogUtils;
import com.d.d.StringUtils;
import com.velrivan.config.AppManager;
import com.velrivan.model2.CacheEntry;

import io.realm.Realm;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponse extends ApiRequest {

    /**
     * 返回信息字段名
     */
    private static final String MESSAGE_FIELD = "message";

    /**
     * 签名字段名
     */
    private static final String SIGNATURE_FIELD = "cs";

    public static final String LOG_TAG = "RequestResponse";

    /**
     * Json字段名称
     */
    private static final String MEMBER_ID_FIELD = "member_id";

    private static final String MEMBER_TOKEN_FIELD = "member_token";

    private static final String NONCE_FIELD = "nonce";

    private static final String PLATFORM_ID_FIELD = "platform_id";

    /**
     * 服务器返回的数据（服务器会把有用的数据都封装在这个里面）
     */
    private static final String RESPONSE_FIELD = "response";

    /**
     * 状态
     */
    private static final String STATUS_FIELD = "status";

    /**
     * 成员ID
     */
    private long memberId;

    /**
     * 成员令牌
     */
    private String memberToken = "";

    /**
     * 返回信息
     */
    private String message;

    /**
     * 随机码
     */
    private String nonce = "";

    /**
     * 平台ID
     */
    private int platformId = 2;

    /**
     * 状态
     */
    private int status = ResponseStatus.STATUS_INIT;

    /**
     * 构造函数
     * 
     * @param callback
     */
    public BaseResponse(ResultCallback callback) {
        super(callback);
    }

    /**
     * 构造函数
     * 
     * @param callback
     * @param apiPath
     * @param requestMethod
     */
    public BaseResponse(ResultCallback callback, String apiPath, int requestMethod) {
        super(callback, apiPath, requestMethod);
    }

    /**
     * 构造函数，最后一个参数不被使用
     * 
     * @param callback
     * @param apiPath
     * @param requestMethod
     * @param enableCache
     */
    public BaseResponse(ResultCallback callback, String apiPath, int requestMethod, boolean enableCache) {
        super(callback, apiPath, requestMethod);
    }

    /**
     * 解释Json数据，填充Model
     * 
     * @throws AppException
     */
    @Override
    public void parseJson(JSONObject jsonObject) throws AppException {
        // Top-level entry uses level 0 for the outer envelope, which is what lets the
        // missing-status log at the end fire only for the outermost object.
        parseJsonAtLevel(jsonObject, 0);
    }

    /**
     * <pre>
     * // 返回例子
     * {
     *  “ status ” : status ,
     *  “ message ” : “ ”,
     *  “ response ” : {response}
     * }
     *
     * status - 状态码
     * message - 返回信息
     * response - 实际数据
     * </pre>
     *
     * @param jsonObject
     * @param level
     * @throws AppException
     */
    @Override
    public void parseJsonAtLevel(JSONObject jsonObject, int level) throws AppException {
        // One try covers every read, so a JSONException anywhere in the envelope, for example a
        // status that is not numeric, surfaces as an AppException carrying the parser's message.
        try {
            // 得到错误信息
            if (!jsonObject.isNull(MESSAGE_FIELD)) {
                // 把message信息进行保存
                String text = jsonObject.getString(MESSAGE_FIELD);
                // An empty message is ignored, so an earlier message survives, and the field stays
                // null when the server never sends text.
                if (!text.isEmpty()) {
                    this.message = text;
                }
            }

            // 得到状态。
            if (!jsonObject.isNull(STATUS_FIELD)) {
                // Status picks the branch. Any value above zero except 101 counts as a failure
                // whose response is only logged, never mapped. For example, 0, -3 and 101 all go
                // on to parsing, while 7 logs the payload and leaves the model fields unchanged.
                this.status = jsonObject.getInt(STATUS_FIELD);

                // 判断是否有错误。
                if (this.status > 0 && this.status != 101) {
                    // 判断是否错误的原因有response 字段。
                    if (!jsonObject.isNull(RESPONSE_FIELD)) {
                        try {
                            // 得到response字段。
                            String text = jsonObject.getString(RESPONSE_FIELD);
                            // Failure payloads are only logged, and only when non-empty; nothing
                            // from them reaches the model.
                            if (!text.isEmpty()) {
                                LogUtils.warn(LOG_TAG, "The response status: " + this.status + ", response: " + text);
                            }
                        } catch (JSONException ex) {
                            // Kept separate from the outer catch so the log message shows the
                            // failure came from reading response in the error branch.
                            throw new AppException(ex, LOG_TAG, "parseJson() - response attribute, JSONException: " + ex.getMessage());
                        }
                    } else {
                        // 没有错误的原因。
                        LogUtils.error(LOG_TAG, "The response missresponse attribute.");
                    }
                } else {

                    // 得到response对象
                    if (!jsonObject.isNull(RESPONSE_FIELD)) {
                        // 得到json里面的实际数据。
                        Object tempObject = jsonObject.get(RESPONSE_FIELD);
                        // Only an object payload is parsed. An array or a scalar under response is
                        // skipped with no log, leaving the model unfilled.
                        if (tempObject instanceof JSONObject) {
                            JSONObject response = (JSONObject) tempObject;
                            // 解析response对象。
                            super.parseJsonAtLevel(response, level);
                        }
                    } else {
                        // 直接解释。
                        super.parseJsonAtLevel(jsonObject, level);
                        // Without a response wrapper the outer object itself is mapped, and the
                        // missing field is still logged.
                        LogUtils.error(LOG_TAG, "The response miss" + RESPONSE_FIELD + "attribute.");
                    }
                }
            } else {
                // 直接解释。
                super.parseJsonAtLevel(jsonObject, level);

                // 打印错误信息。
                if (level == 0) {
                    // Nested calls pass a higher level, so only the outermost object reports a
                    // missing status; deeper objects without one stay quiet.
                    LogUtils.error(LOG_TAG, "The response miss 'status' attribute.");
                }
            }
        } catch (JSONException ex) {
            throw new AppException(ex, LOG_TAG, "parseJson() - JSONException: " + ex.getMessage());
        }
    }

    /**
     * Maps the object straight onto this instance through JsonMapper, skipping the status, message
     * and response unwrapping done in parseJsonAtLevel.
     */
    public void mapJson(JSONObject jsonObject, int level) throws AppException {
        JsonMapper.parseJson(this, jsonObject, level);
    }

    public void mapJson(JSONObject jsonObject) throws AppException {
        this.mapJson(jsonObject, 0);
    }

    @Override
    public void populateJsonAtLevel(JSONObject jsonObject, int level) throws AppException {
        // A mapping failure is logged rather than thrown, so getPostData still goes on to sign and
        // send whatever the object holds afterwards.
        try {
            super.populateJsonAtLevel(jsonObject, level);
        } catch (AppException ex) {
            ex.log();
        }
    }

    /**
     * 获取接口所需参数说明
     * 
     * @return 接口所需参数说明
     */
    @Override
    public List<JsonMapping> getJsonMapping() {
        // Subclass mappings are appended after these four. Because all four adds share one try, an
        // AppException from one createField skips the ones after it here.
        List<JsonMapping> result = super.getJsonMapping();

        try {
            // The four request-side fields carry level 1, the same level getPostData passes when
            // filling the body. Only nonce is marked optional.
            result.add(MappingFactory.createField(this, PLATFORM_ID_FIELD, "platformId", int.class).setLevel(1));
            result.add(MappingFactory.createField(this, MEMBER_TOKEN_FIELD, "memberToken", String.class).setLevel(1));
            result.add(MappingFactory.createField(this, MEMBER_ID_FIELD, "memberId", long.class).setLevel(1));
            result.add(MappingFactory.createField(this, NONCE_FIELD, "nonce", String.class).setLevel(1).setOptional(true));
        } catch (AppException ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * 成员ID
     * 
     * @return 成员ID
     */
    public long getMemberId() {
        return this.memberId;
    }

    /**
     * 成员令牌
     * 
     * @return 成员令牌
     */
    public String getMemberToken() {
        return this.memberToken;
    }

    /**
     * 调试信息
     * 
     * @return 调试信息
     */
    public String getMessage() {
        // Turns each literal backslash-n pair from the server into a real line break. The field
        // itself is rewritten, so repeated calls return the same text.
        if (this.message != null) {
            this.message = this.message.replace("\\n", "\n");
        }

        return this.message;
    }

    /**
     * 随机码
     * 
     * @return 随机码
     */
    public String getNonce() {
        return this.nonce;
    }

    /**
     * 平台ID
     * 
     * @return 平台ID
     */
    public int getPlatformId() {
        return this.platformId;
    }

    /**
     * 获取Post参数
     * 
     * @return 需要填充的Post参数
     * @throws AppException
     */
    @Override
    protected HashMap<String, String> getPostData() throws AppException {
        // Starts from the parent's parameters and adds two keys: the signature under cs and the
        // JSON body under the key from getParamKeyName.
        HashMap<String, String> result = super.getPostData();

        JSONObject jsonObject = new JSONObject();

        // 填充Post数据。
        this.populateJsonAtLevel(jsonObject, 1);

        try {
            // Put after populateJsonAtLevel, so it replaces any nonce the mapping wrote.
            jsonObject.put(NONCE_FIELD, new Date());

            // Takes the first CacheEntry the default Realm query yields; with several stored
            // entries, only that one is used.
            Realm realm = Realm.getDefaultInstance();
            CacheEntry cacheUser = realm.where(CacheEntry.class).findFirst();
            // The stored entry, when present, overrides the memberId and memberToken written by
            // populateJsonAtLevel. With no entry, both keys are removed, so the body carries no member fields
            // at all.
            if (cacheUser != null) {
                // member_id takes the entry's timestamp value and member_token takes its name.
                jsonObject.put(MEMBER_ID_FIELD, cacheUser.getTimestamp());
                jsonObject.put(MEMBER_TOKEN_FIELD, cacheUser.getName());
            } else {
                jsonObject.remove(MEMBER_ID_FIELD);
                jsonObject.remove(MEMBER_TOKEN_FIELD);
            }
            realm.close();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The signature hashes the exact JSON string plus the configured secret key, and the same
        // toString output is sent on the next line. Any change to jsonObject between these two
        // calls would make the signature disagree with the body.
        result.put(SIGNATURE_FIELD, StringUtils.hash(jsonObject.toString() + AppManager.getInstance().getConfig().getSecretKey()));
        result.put(this.getParamKeyName(), jsonObject.toString());

        // 提交目录。
        return result;
    }

    /**
     * Stays at STATUS_INIT (0) until a parsed reply carries a status field.
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * 成员ID
     * 
     * @param value
     */
    public void setMemberId(long value) {
        this.memberId = value;
    }

    /**
     * 成员令牌
     * 
     * @param value
     */
    public void setMemberToken(String value) {
        this.memberToken = value;
    }

    /**
     * 调试信息
     * 
     * @param value
     */
    public void setMessage(String value) {
        this.message = value;
    }

    /**
     * 随机码
     * 
     * @param value
     */
    public void setNonce(String value) {
        this.nonce = value;
    }

    /**
     * 平台ID
     * 
     * @param value
     */
    public void setPlatformId(int value) {
        this.platformId = value;
    }

    /**
     * 状态
     * 
     * @param value
     */
    public void setStatus(int value) {
        this.status = value;
    }

}
