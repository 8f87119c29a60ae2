/*
 * An empty subclass whose members all come from AppUtils.
 */
package com.sylenex.util;

public class Util extends AppUtils {}
