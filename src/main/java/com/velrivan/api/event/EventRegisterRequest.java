/*
 * Request for /Event/register, sent by POST, that carries a registration form. It holds the chosen
 * event IDs plus the person's name, birthday, birthplace, nationality, location IDs, address and
 * contact details. Every field is tagged level 1, like the parent's member and platform fields
 * that getPostData writes into the signed body. Callers fill the setters before the request is
 * made. Only qq and email are marked optional.
 */
package com.velrivan.api.event;

import com.json.mapping.DateConverter;
import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;
import com.d.d.AppException;
import com.velrivan.api.BaseResponse;

import java.util.Date;
import java.util.List;

/**
 * 活动注册
 * 
 */
public class EventRegisterRequest extends BaseResponse {

    private String address;

    /**
     * Written through DateConverter in the mapping, so the wire format of the date is set by that
     * converter.
     */
    private Date birthday;

    private long cityId;

    /**
     * Holds the county ID: the mapping sends it under county_id even though the field is named
     * countryId.
     */
    private long countryId;

    private String email;

    /**
     * Not created in the constructor, so it is null until setEventIds is called. The collection
     * mapping reads it through getEventIds.
     */
    private List<Long> eventIds;

    private String mobile;

    private String name;

    private String nationality;

    private String placeOfBirth;

    private long provinceId;

    private String qq;

    private String wechat;

    /**
     * Nothing is initialised here, unlike the list requests. Every field keeps its Java default,
     * null or 0, until set.
     */
    public EventRegisterRequest(ResultCallback callback) {
        super(callback, "/Event/register", CONNECTION_POST);
    }

    /**
     * 收件地址
     * 
     * @return 收件地址
     */
    public String getAddress() {
        return this.address;
    }

    /**
     * 生日
     * 
     * @return 生日
     */
    public Date getBirthday() {
        return this.birthday;
    }

    /**
     * 城市ID
     * 
     * @return 城市ID
     */
    public long getCityId() {
        return this.cityId;
    }

    /**
     * 县区ID
     * 
     * @return 县区ID
     */
    public long getCountryId() {
        return this.countryId;
    }

    /**
     * 邮箱地址
     * 
     * @return 邮箱地址
     */
    public String getEmail() {
        return this.email;
    }

    /**
     * 活动IDs
     * 
     * @return 活动IDs
     */
    public List<Long> getEventIds() {
        return this.eventIds;
    }

    @Override
    public List<JsonMapping> getJsonMapping() {
        List<JsonMapping> result = super.getJsonMapping();

        try {
            // The ID list is reached through the getter named as a string, so renaming getEventIds
            // breaks the mapping without a compile error.
            result.add(MappingFactory.createCollectionField(this, "event_ids", "getEventIds", Long.class).setLevel(1));
            result.add(MappingFactory.createField(this, "name", "name", String.class).setLevel(1));
            // The converter is chained onto the birthday mapping only; the other fields use the
            // mapper's default handling.
            result.add(MappingFactory.createField(this, "birthday", "birthday", Date.class).setLevel(1)
                    .setConverter(DateConverter.getInstance()));
            result.add(MappingFactory.createField(this, "place_of_birth", "placeOfBirth", String.class).setLevel(1));
            result.add(MappingFactory.createField(this, "nationality", "nationality", String.class).setLevel(1));
            // Location IDs are primitive longs, so an unset one is 0 rather than null.
            result.add(MappingFactory.createField(this, "province_id", "provinceId", long.class).setLevel(1));
            result.add(MappingFactory.createField(this, "city_id", "cityId", long.class).setLevel(1));
            result.add(MappingFactory.createField(this, "county_id", "countryId", long.class).setLevel(1));
            result.add(MappingFactory.createField(this, "address", "address", String.class).setLevel(1));
            result.add(MappingFactory.createField(this, "mobile", "mobile", String.class).setLevel(1));
            // qq and email are the only optional fields here. The rest, wechat included, are not
            // marked optional.
            result.add(MappingFactory.createField(this, "qq", "qq", String.class).setLevel(1).setOptional(true));
            result.add(MappingFactory.createField(this, "wechat", "wechat", String.class).setLevel(1));
            result.add(MappingFactory.createField(this, "email", "email", String.class).setLevel(1).setOptional(true));
        } catch (AppException ex) {
            // One failing createField is logged, and the mappings after it in this try are
            // skipped.
            ex.log();
        }

        return result;
    }

    /**
     * 手机号码
     * 
     * @return 手机号码
     */
    public String getMobile() {
        return this.mobile;
    }

    /**
     * 姓名
     * 
     * @return 姓名
     */
    public String getName() {
        return this.name;
    }

    /**
     * 国籍
     * 
     * @return 国籍
     */
    public String getNationality() {
        return this.nationality;
    }

    /**
     * 出生地
     * 
     * @return 出生地
     */
    public String getPlaceOfBirth() {
        return this.placeOfBirth;
    }

    /**
     * 省份ID
     * 
     * @return 省份ID
     */
    public long getProvinceId() {
        return this.provinceId;
    }

    /**
     * QQ号，选填
     * 
     * @return QQ号，选填
     */
    public String getQq() {
        return this.qq;
    }

    /**
     * 微信号
     * 
     * @return 微信号
     */
    public String getWechat() {
        return this.wechat;
    }

    /**
     * 收件地址
     * 
     * @param value 收件地址
     */
    public void setAddress(String value) {
        this.address = value;
    }

    /**
     * 生日
     * 
     * @param value 生日
     */
    public void setBirthday(Date value) {
        this.birthday = value;
    }

    /**
     * 城市ID
     * 
     * @param value 城市ID
     */
    public void setCityId(long value) {
        this.cityId = value;
    }

    /**
     * 县区ID
     * 
     * @param value 县区ID
     */
    public void setCountryId(long value) {
        this.countryId = value;
    }

    /**
     * 邮箱地址
     * 
     * @param value 邮箱地址
     */
    public void setEmail(String value) {
        this.email = value;
    }

    /**
     * 活动IDs
     * 
     * @param value 活动IDs
     */
    public void setEventIds(List<Long> value) {
        this.eventIds = value;
    }

    /**
     * 手机号码
     * 
     * @param value 手机号码
     */
    public void setMobile(String value) {
        this.mobile = value;
    }

    /**
     * 姓名
     * 
     * @param value 姓名
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * 国籍
     * 
     * @param value 国籍
     */
    public void setNationality(String value) {
        this.nationality = value;
    }

    /**
     * 出生地
     * 
     * @param value 出生地
     */
    public void setPlaceOfBirth(String value) {
        this.placeOfBirth = value;
    }

    /**
     * 省份ID
     * 
     * @param value 省份ID
     */
    public void setProvinceId(long value) {
        this.provinceId = value;
    }

    /**
     * QQ号，选填
     * 
     * @param value QQ号，选填
     */
    public void setQq(String value) {
        this.qq = value;
    }

    /**
     * 微信号
     * 
     * @param value 微信号
     */
    public void setWechat(String value) {
        this.wechat = value;
    }
}
