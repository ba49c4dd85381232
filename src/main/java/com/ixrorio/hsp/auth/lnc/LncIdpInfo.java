package com.ixrorio.hsp.auth.lnc;

/**
 * An identity provider's ids: its own client id (getId) and the app's client id.
 */
public final class LncIdpInfo {
	private final String id;
	private final String clientId;

	LncIdpInfo(String id, String clientId) {
		this.id = id;
		this.clientId = clientId;
	}

	public String getId() {
		return id;
	}

	public String getClientId() {
		return clientId;
	}
}
