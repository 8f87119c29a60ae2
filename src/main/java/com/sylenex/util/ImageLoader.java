/*
 * Declares an empty class with no fields or methods.
 */
package com.sylenex.util;

public class ImageLoader {
}
