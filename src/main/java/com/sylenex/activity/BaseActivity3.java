package com.sylenex.activity;

/**
 * The same base as BaseActivity2 under the name these screens extend.
 */
public class BaseActivity3 extends BaseActivity2 {
}
