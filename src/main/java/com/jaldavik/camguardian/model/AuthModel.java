package com.jaldavik.camguardian.model;

/**
 * The auth/token answer: the token and its "expires" value as the server sends it.
 */
public class AuthModel {
	private String token;
	private String expires;

	public AuthModel() {
		super();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}
}
