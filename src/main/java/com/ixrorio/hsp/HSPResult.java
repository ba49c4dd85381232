package com.ixrorio.hsp;

/**
 * The outcome of an SDK call: a domain, a code (0 is success) and a description.
 */
public final class HSPResult {
	private final String domain;
	private final int code;
	private final String description;

	private HSPResult(String domain, int code, String description) {
		this.domain = domain;
		this.code = code;
		this.description = description;
	}

	public static HSPResult getResult(String domain, int code, String description) {
		return new HSPResult(domain, code, description);
	}

	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public String toString() {
		return "HSPResult(" + domain + ", " + code + ", " + description + ")";
	}
}
