/*
 * Declares a single-method callback that receives an integer code and a message when an operation
 * finishes.
 */
package org.norvanex.cpp.facebook;

public interface FacebookShareCallback {
	public void onFinish(int code, String message);
}
