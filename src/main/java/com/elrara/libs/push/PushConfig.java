/*
 * Whitelists push message types: only type 1 passes, and PushMsgFilter drops every other value.
 */
package com.elrara.libs.push;

public class PushConfig {

	public static boolean isValidType(int pushType){
		boolean isValidPush = false;
		switch(pushType){
			case 1:
				isValidPush = true;
				break;
		}
		return isValidPush;
	}
}
