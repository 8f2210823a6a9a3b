/*
 * Stand-in for the WeChat Open SDK's BaseReq (com.tencent.mm.sdk.openapi), written for this build
 * from the project's callers; not the vendor's code. Only the members the project uses.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	/** Caller-chosen id of the request. */
	public String transaction;
}
