package com.sylenex.activity;

/**
 * The same base as BaseActivity2 under the name these screens extend.
 */
public class BaseActivity extends BaseActivity2 {
}
