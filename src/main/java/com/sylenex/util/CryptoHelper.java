package com.sylenex.util;

/**
 * EncryptUtils under the name the common web page uses.
 */
public class CryptoHelper extends EncryptUtils {
}
