/*
 * POST request to /Config/getAppConfig. It maps the reply's config entry into a single VersionInfo
 * through createChildList, which reaches the field through setConfig and getConfig named as
 * strings. Renaming either accessor breaks the mapping without a compile error, and config stays
 * null until a reply fills it.
 */
package com.velrivan.api.config;

import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;
import com.d.d.AppException;
import com.velrivan.api.BaseResponse;
import com.velrivan.model.VersionInfo;

import java.util.List;

/**
 * 应用配置
 * 
 */
public class AppConfigResponse extends BaseResponse {

    private VersionInfo config;

    public AppConfigResponse(ResultCallback callback) {
        super(callback, "/Config/getAppConfig", CONNECTION_POST);
    }

    public VersionInfo getConfig() {
        return this.config;
    }

    @Override
    public List<JsonMapping> getJsonMapping() {
        List<JsonMapping> result = super.getJsonMapping();

        try {
            result.add(MappingFactory.createChildList(this, "config", "setConfig", "getConfig",
                    VersionInfo.class));
        } catch (AppException ex) {
            ex.log();
        }

        return result;
    }

    public void setConfig(VersionInfo value) {
        this.config = value;
    }
}
