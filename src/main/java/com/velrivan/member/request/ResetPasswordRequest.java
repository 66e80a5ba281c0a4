/*
 * POST to /Member/resetPassword that carries phone, password and phone_code, each mapped at level
 * 1 after the base class's mappings. Unlike the register and sign-in requests, it maps no member
 * id or token.
 */
package com.velrivan.member.request;

import com.velrivan.api.BaseResponse;
import com.d.d.AppException;
import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;

import java.util.List;

public class ResetPasswordRequest extends BaseResponse {
	private String phone;
	private String password;
	private String phoneCode;

	public ResetPasswordRequest(ResultCallback callback) {
		super(callback, "/Member/resetPassword", CONNECTION_POST);
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		List<JsonMapping> ret = super.getJsonMapping();
		// A failing createField is logged, and every mapping after it in this block is skipped, so
		// the returned list can be partial.
		try {
			ret.add(MappingFactory.createField(this, "phone", "phone", String.class).setLevel(1));
			ret.add(MappingFactory.createField(this, "password", "password", String.class).setLevel(1));
			ret.add(MappingFactory.createField(this, "phone_code", "phoneCode", String.class).setLevel(1));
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

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}
}
