/*
 * Stand-in for the QQ Connect SDK's UiError (com.tencent.tauth), written for this build from the
 * project's callers; not the vendor's code. The project only receives it, so it has no members.
 */
package com.tencent.tauth;

public class UiError {
}
