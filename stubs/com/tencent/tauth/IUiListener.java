/*
 * Stand-in for the QQ Connect SDK's IUiListener (com.tencent.tauth), written for this build from
 * the project's callers; not the vendor's code. Only the members the project implements.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
