package com.velrivan.api;

import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;
import com.d.d.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户信息
 * 
 */
public class UserInfo extends BaseResponse {

    /**
     * The JSON keys below are the server's names, such as "headimgurl" and "openid". Fields are
     * found by their string names, so a rename breaks the mapping without a compile error.
     */
    private String city;

    private String country;

    private String headImgUrl;

    private String nickname;

    private String openId;

    private List<String> privilege;

    private String province;

    private int sex;

    private String unionId;

    /**
     * An empty API path sends the request to the domain name itself. privilege starts as an empty
     * list, so getPrivilege returns a non-null list before a reply is mapped.
     */
    public UserInfo(String domainName, ResultCallback callback) {
        super(callback);
        this.setDomainName(domainName);
        this.setApiPath("");

        this.privilege = new ArrayList<String>();
    }

    /**
     * 用户所在城市
     * 
     * @return 用户所在城市
     */
    public String getCity() {
        return this.city;
    }

    /**
     * 用户所在国家
     * 
     * @return 用户所在国家
     */
    public String getCountry() {
        return this.country;
    }

    /**
     * 获取Get参数
     * 
     * @return 需要填充的Get参数
     * @throws AppException
     */
    @Override
    protected HashMap<String, String> getGetData() throws AppException {
        // Empty and does not call super, so no GET parameters are added.
        HashMap<String, String> result = new HashMap<>();

        return result;
    }

    /**
     * 用户头像
     * 
     * @return 用户头像
     */
    public String getHeadImgUrl() {
        return this.headImgUrl;
    }

    @Override
    public List<JsonMapping> getJsonMapping() {
        List<JsonMapping> result = super.getJsonMapping();

        // One try covers all entries, so one failed mapping skips every entry after it. The error
        // is only logged.
        try {
            result.add(MappingFactory.createField(this, "openid", "openId", String.class));
            result.add(MappingFactory.createField(this, "nickname", "nickname", String.class));
            // If "sex" is absent, it stays 0.
            result.add(MappingFactory.createField(this, "sex", "sex", int.class));
            result.add(MappingFactory.createField(this, "province", "province", String.class));
            result.add(MappingFactory.createField(this, "city", "city", String.class));
            result.add(MappingFactory.createField(this, "country", "country", String.class));
            result.add(MappingFactory.createField(this, "headimgurl", "headImgUrl", String.class));
            // The list of plain strings is reached through the getter named here as a string;
            // renaming getPrivilege breaks it without a compile error.
            result.add(MappingFactory.createCollectionField(this, "privilege", "getPrivilege", String.class));
            result.add(MappingFactory.createField(this, "unionid", "unionId", String.class));
        } catch (AppException ex) {
            ex.log();
        }

        return result;
    }

    /**
     * 普通用户昵称
     * 
     * @return 普通用户昵称
     */
    public String getNickname() {
        return this.nickname;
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
     * 用户特权信息
     * 
     * @return 用户特权信息
     */
    public List<String> getPrivilege() {
        return this.privilege;
    }

    /**
     * 普通用户个人资料填写的省份
     * 
     * @return 普通用户个人资料填写的省份
     */
    public String getProvince() {
        return this.province;
    }

    /**
     * 普通用户性别
     * 
     * @return 普通用户性别
     */
    public int getSex() {
        return this.sex;
    }

    /**
     * 用户统一标识
     * 
     * @return 用户统一标识
     */
    public String getUnionId() {
        return this.unionId;
    }

    /**
     * 用户所在城市
     * 
     * @param value 用户所在城市
     */
    public void setCity(String value) {
        this.city = value;
    }

    /**
     * 用户所在国家
     * 
     * @param value 用户所在国家
     */
    public void setCountry(String value) {
        this.country = value;
    }

    /**
     * 用户头像
     * 
     * @param value 用户头像
     */
    public void setHeadImgUrl(String value) {
        this.headImgUrl = value;
    }

    /**
     * 普通用户昵称
     * 
     * @param value 普通用户昵称
     */
    public void setNickname(String value) {
        this.nickname = value;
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
     * 用户特权信息
     * 
     * @param value 用户特权信息
     */
    public void setPrivilege(List<String> value) {
        this.privilege = value;
    }

    /**
     * 普通用户个人资料填写的省份
     * 
     * @param value 普通用户个人资料填写的省份
     */
    public void setProvince(String value) {
        this.province = value;
    }

    /**
     * 普通用户性别
     * 
     * @param value 普通用户性别
     */
    public void setSex(int value) {
        this.sex = value;
    }

    /**
     * 用户统一标识
     * 
     * @param value 用户统一标识
     */
    public void setUnionId(String value) {
        this.unionId = value;
    }

}
