/*
 * Reply model for an OAuth token call. It maps access_token, expires_in, refresh_token, openid,
 * scope and unionid onto its fields, on top of the member and platform mappings inherited from
 * BaseResponse. The constructor sets the caller's domain name and an empty API path, and GET
 * parameters come back as an empty map.
 */
package com.velrivan.api;

import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;
import com.d.d.AppException;

import java.util.HashMap;
import java.util.List;

/**
 * 授权登录相关API
 * 
 */
public class OAuthTokenResponse extends BaseResponse {

    private String accessToken;

    private long expiresIn;

    private String openId;

    private String refreshToken;

    private String scope;

    private String unionId;

    /**
     * Uses the one-argument parent constructor, so no request method is chosen here. Domain and
     * path are set afterwards through the inherited setters.
     */
    public OAuthTokenResponse(String domainName, ResultCallback callback) {
        super(callback);
        this.setDomainName(domainName);
        this.setApiPath("");
    }

    /**
     * 获取访问凭证
     * 
     * @return 访问凭证
     */
    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * Access Token的有效期
     * 
     * @return 凭证有效时间
     */
    public long getExpiresIn() {
        return this.expiresIn;
    }

    /**
     * 获取Get参数
     * 
     * @return 需要填充的Get参数
     * @throws AppException
     */
    @Override
    protected HashMap<String, String> getGetData() throws AppException {
        // Returns a new empty map without calling super, so any GET parameters the parent would
        // add are dropped.
        HashMap<String, String> result = new HashMap<>();

        return result;
    }

    @Override
    public List<JsonMapping> getJsonMapping() {
        // Parent mappings come first, so the level-1 member and platform fields stay in place. The
        // six token fields are added with no level set.
        List<JsonMapping> result = super.getJsonMapping();

        try {
            result.add(MappingFactory.createField(this, "access_token", "accessToken", String.class));
            result.add(MappingFactory.createField(this, "expires_in", "expiresIn", long.class));
            result.add(MappingFactory.createField(this, "refresh_token", "refreshToken", String.class));
            result.add(MappingFactory.createField(this, "openid", "openId", String.class));
            result.add(MappingFactory.createField(this, "scope", "scope", String.class));
            result.add(MappingFactory.createField(this, "unionid", "unionId", String.class));
        } catch (AppException ex) {
            // All six adds share one try, so a failing createField is logged and the mappings
            // after it are skipped.
            ex.log();
        }

        return result;
    }

    /**
     * 授权用户唯一标识
     * 
     * @return 授权用户唯一标识
     */
    public String getOpenId() {
        return this.openId;
    }

    /**
     * 用户刷新Access_Token
     * 
     * @return 用户刷新Access_Token
     */
    public String getRefreshToken() {
        return this.refreshToken;
    }

    /**
     * 用户授权的作用域
     * 
     * @return 用户授权的作用域
     */
    public String getScope() {
        return this.scope;
    }

    public String getUnionId() {
        return this.unionId;
    }

    /**
     * 获取访问凭证
     * 
     * @param value 访问凭证
     */
    public void setAccessToken(String value) {
        this.accessToken = value;
    }

    /**
     * Access Token的有效期
     * 
     * @param value 凭证有效时间
     */
    public void setExpiresIn(long value) {
        this.expiresIn = value;
    }

    /**
     * 授权用户唯一标识
     * 
     * @param value 授权用户唯一标识
     */
    public void setOpenId(String value) {
        this.openId = value;
    }

    /**
     * 用户刷新Access_Token
     * 
     * @param value 用户刷新Access_Token
     */
    public void setRefreshToken(String value) {
        this.refreshToken = value;
    }

    /**
     * 用户授权的作用域
     * 
     * @param value 用户授权的作用域
     */
    public void setScope(String value) {
        this.scope = value;
    }

    public void setUnionId(String value) {
        this.unionId = value;
    }
}
