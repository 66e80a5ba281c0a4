/*
 * Describes a POST to /Member/registerPhone. The caller sets phone, password and phoneCode, and
 * getJsonMapping maps them at level 1. It also maps member_token and member_id, with no level,
 * onto responseMemberToken and responseMemberId, which the response getters expose.
 */
package com.velrivan.member.request;

import com.velrivan.api.BaseResponse;
import com.d.d.AppException;
import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;

import java.util.List;

public class RegisterPhoneRequest extends BaseResponse {
	private String phone;
	private String password;
	private String phoneCode;
	private long responseMemberId;
	private String responseMemberToken;

	public RegisterPhoneRequest(ResultCallback callback) {
		super(callback, "/Member/registerPhone", CONNECTION_POST);
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		List<JsonMapping> ret = super.getJsonMapping();
		try {
			ret.add(MappingFactory.createField(this, "phone", "phone", String.class).setLevel(1));
			ret.add(MappingFactory.createField(this, "password", "password", String.class).setLevel(1));
			// The JSON key phone_code and the field name phoneCode are separate arguments, so the
			// key can differ from the field.
			ret.add(MappingFactory.createField(this, "phone_code", "phoneCode", String.class).setLevel(1));
			// These two keep the default level, unlike the three inputs above; if any earlier
			// createField throws, both are skipped and only the logged exception is left.
			ret.add(MappingFactory.createField(this, "member_token", "responseMemberToken", String.class));
			ret.add(MappingFactory.createField(this, "member_id", "responseMemberId", long.class));
		} catch (AppException ex) {
			ex.log();
		}
		return ret;
	}

	public String getPassword() {
		return password;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public long getResponseMemberId() {
		return responseMemberId;
	}

	public String getResponseMemberToken() {
		return responseMemberToken;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public void setResponseMemberId(long responseMemberId) {
		this.responseMemberId = responseMemberId;
	}

	public void setResponseMemberToken(String responseMemberToken) {
		this.responseMemberToken = responseMemberToken;
	}
}
