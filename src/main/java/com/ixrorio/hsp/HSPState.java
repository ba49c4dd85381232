/*
 * The session's two states: HSPCore starts offline, and setLoginResult switches between them.
 */
package com.ixrorio.hsp;

public enum HSPState {
	HSP_STATE_OFFLINE,
	HSP_STATE_ONLINE,
}
