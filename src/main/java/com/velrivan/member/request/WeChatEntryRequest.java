/*
 * POST to /Member/entryWeChat that sends a single input, the oauth code. It maps member_token and
 * member_id onto the response fields, the same pair the phone register and sign-in requests use.
 */
package com.velrivan.member.request;

import com.velrivan.api.BaseResponse;
import com.d.d.AppException;
import com.json.mapping.JsonMapping;
import com.json.mapping.MappingFactory;
import com.app.request.ResultCallback;

import java.util.List;

public class WeChatEntryRequest extends BaseResponse {
	private String oauthCode;
	private long responseMemberId;
	private String responseMemberToken;

	public WeChatEntryRequest(ResultCallback callback) {
		super(callback, "/Member/entryWeChat", CONNECTION_POST);
	}

	@Override
	public List<JsonMapping> getJsonMapping() {
		List<JsonMapping> ret = super.getJsonMapping();
		try {
			// The JSON key oauth_code is bound to the field oauthCode and tagged level 1 like the
			// other requests' inputs; the two mappings below carry no level.
			ret.add(MappingFactory.createField(this, "oauth_code", "oauthCode", String.class).setLevel(1));
			ret.add(MappingFactory.createField(this, "member_token", "responseMemberToken", String.class));
			ret.add(MappingFactory.createField(this, "member_id", "responseMemberId", long.class));
		} catch (AppException ex) {
			ex.log();
		}
		return ret;
	}

	public String getOauthCode() {
		return oauthCode;
	}

	public long getResponseMemberId() {
		return responseMemberId;
	}

	public String getResponseMemberToken() {
		return responseMemberToken;
	}

	public void setOauthCode(String oauthCode) {
		this.oauthCode = oauthCode;
	}

	public void setResponseMemberId(long responseMemberId) {
		this.responseMemberId = responseMemberId;
	}

	public void setResponseMemberToken(String responseMemberToken) {
		this.responseMemberToken = responseMemberToken;
	}
}
