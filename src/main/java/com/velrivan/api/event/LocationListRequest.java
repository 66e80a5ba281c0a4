/*
 * POST request to /Event/getLocationList for a province, city and county hierarchy. It sends
 * province_id and city_id as optional level-1 fields and maps the reply's province_list, city_list
 * and county_list into three lists. The lists are reply-side mappings with no level set, each
 * marked optional. They are reached through setter and getter names given as strings.
 */
package com.velrivan.api.event;

import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;
import com.d.d.AppException;
import com.velrivan.api.BaseResponse;
import com.velrivan.model.CityInfo;
import com.velrivan.model.CountryInfo;
import com.velrivan.model.ProvinceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区列表
 * 
 */
public class LocationListRequest extends BaseResponse {

    private List<CityInfo> cityList;

    /**
     * Primitive, so an unset ID is 0, not null. The same holds for provinceId.
     */
    private long cityId;

    /**
     * Holds counties: it is filled from county_list through setCountryList and getCountryList.
     */
    private List<CountryInfo> countryList;

    private long provinceId;

    private List<ProvinceInfo> provinceList;

    /**
     * All three lists are created empty, so the getters return an empty list rather than null
     * before any reply is mapped, unless a setter replaces them.
     */
    public LocationListRequest(ResultCallback callback) {
        super(callback, "/Event/getLocationList", CONNECTION_POST);

        this.provinceList = new ArrayList<ProvinceInfo>();
        this.cityList = new ArrayList<CityInfo>();
        this.countryList = new ArrayList<CountryInfo>();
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
     * 当前省份的城市列表
     * 
     * @return 当前省份的城市列表
     */
    public List<CityInfo> getCityList() {
        return this.cityList;
    }

    /**
     * 当前城市的县区列表
     * 
     * @return 当前城市的县区列表
     */
    public List<CountryInfo> getCountryList() {
        return this.countryList;
    }

    @Override
    public List<JsonMapping> getJsonMapping() {
        List<JsonMapping> result = super.getJsonMapping();

        try {
            // Both IDs are optional request fields, so either can be left unset when asking for a
            // level of the hierarchy.
            result.add(MappingFactory.createField(this, "province_id", "provinceId", long.class).setLevel(1)
                    .setOptional(true));
            result.add(MappingFactory.createField(this, "city_id", "cityId", long.class).setLevel(1).setOptional(true));

            // Renaming any of the six list accessors named in these strings breaks the mapping
            // without a compile error.
            result.add(MappingFactory.createChildList(this, "province_list", "setProvinceList", "getProvinceList",
                    ProvinceInfo.class).setOptional(true));
            result.add(MappingFactory.createChildList(this, "city_list", "setCityList", "getCityList", CityInfo.class)
                    .setOptional(true));
            result.add(MappingFactory.createChildList(this, "county_list", "setCountryList", "getCountryList",
                    CountryInfo.class).setOptional(true));
        } catch (AppException ex) {
            ex.log();
        }

        return result;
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
     * 省份列表
     * 
     * @return 省份列表
     */
    public List<ProvinceInfo> getProvinceList() {
        return this.provinceList;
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
     * 当前省份的城市列表
     * 
     * @param value 当前省份的城市列表
     */
    public void setCityList(List<CityInfo> value) {
        this.cityList = value;
    }

    /**
     * 当前城市的县区列表
     * 
     * @param value 当前城市的县区列表
     */
    public void setCountryList(List<CountryInfo> value) {
        this.countryList = value;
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
     * 省份列表
     * 
     * @param value 省份列表
     */
    public void setProvinceList(List<ProvinceInfo> value) {
        this.provinceList = value;
    }
}
