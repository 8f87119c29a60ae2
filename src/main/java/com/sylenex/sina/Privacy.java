/*
 * Declares an empty class with no fields or methods.
 */
package com.sylenex.sina;

public class Privacy {
}
