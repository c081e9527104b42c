/*
 * Supplies a fixed string literal as the signing key for TokenUtil.
 */
package com.norbenor.parkinglock.safe;

public class DefaultKey implements IKey {
	@Override
	public String getKey() {
		return "YOUR_SIGN_KEY";
	}
}
