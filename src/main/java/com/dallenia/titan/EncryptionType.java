/*
 * Lists four encryption choices; SMTitanWrapper.putPlain passes ENCRYPT_NONE to Titan.
 */
package com.dallenia.titan;

public enum EncryptionType {
	ENCRYPT_NONE, ENCRYPT_AES_CBC, ENCRYPT_AES_ECB, ENCRYPT_SHA1
}
