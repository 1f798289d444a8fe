/*
 * Hands one String result to a listener through onResult.
 */
package com.calbedor.tools.android;

public interface StringCallback {

	void onResult(String result);
}
