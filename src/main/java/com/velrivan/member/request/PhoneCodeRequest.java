/*
 * Describes a POST call to /Member/getPhoneCode that sends a phone string and an int type;
 * getJsonMapping appends both to the base class's mappings, and the getters and setters hold the
 * values.
 */
package com.velrivan.member.request;

import com.velrivan.api.BaseResponse;
import com.d.d.AppException;
import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;

import java.util.List;

public class PhoneCodeRequest extends BaseResponse {
	private String phone;
	private int type;

	public PhoneCodeRequest(ResultCallback callback) {
		super(callback, "/Member/getPhoneCode", CONNECTION_POST);
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		// The base list comes first, so its mappings stay ahead of the two added here; if creating
		// the phone mapping throws, the exception is logged and type is never added.
		List<JsonMapping> ret = super.getJsonMapping();
		try {
			ret.add(MappingFactory.createField(this, "phone", "phone", String.class).setLevel(1));
			ret.add(MappingFactory.createField(this, "type", "type", int.class).setLevel(1));
		} catch (AppException ex) {
			ex.log();
		}
		return ret;
	}

	public String getPhone() {
		return phone;
	}

	public int getType() {
		return type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setType(int type) {
		this.type = type;
	}
}
