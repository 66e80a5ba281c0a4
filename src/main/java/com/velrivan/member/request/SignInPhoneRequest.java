/*
 * POST to /Member/signInPhone with phone and password mapped at level 1. member_token and
 * member_id are mapped with no level onto responseMemberToken and responseMemberId, which are read
 * back through their getters; the fields match RegisterPhoneRequest without phoneCode.
 */
package com.velrivan.member.request;

import com.velrivan.api.BaseResponse;
import com.d.d.AppException;
import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;

import java.util.List;

public class SignInPhoneRequest extends BaseResponse {
	private String phone;
	private String password;
	/**
	 * Stays 0 until it is set, either through setResponseMemberId or through the member_id mapping
	 * below.
	 */
	private long responseMemberId;
	private String responseMemberToken;

	public SignInPhoneRequest(ResultCallback callback) {
		super(callback, "/Member/signInPhone", CONNECTION_POST);
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		List<JsonMapping> ret = super.getJsonMapping();
		try {
			ret.add(MappingFactory.createField(this, "phone", "phone", String.class).setLevel(1));
			ret.add(MappingFactory.createField(this, "password", "password", String.class).setLevel(1));
			// Order matters only on failure: an exception at any createField is logged, and every
			// later mapping in this block is dropped from the list.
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

	public void setResponseMemberId(long responseMemberId) {
		this.responseMemberId = responseMemberId;
	}

	public void setResponseMemberToken(String responseMemberToken) {
		this.responseMemberToken = responseMemberToken;
	}
}
