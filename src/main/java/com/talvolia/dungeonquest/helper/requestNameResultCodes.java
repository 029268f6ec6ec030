/*
 * String result codes for nameCallback; requestName uses SUCCESS, FAIL_NULL and FAIL_INVALID_CHAR.
 */
package com.talvolia.dungeonquest.helper;

public interface requestNameResultCodes {
static String SUCCESS ="0";
static String FAIL ="9999";
static String FAIL_NULL ="9000";
static String FAIL_LENGTH_LIMIT ="9002";
static String FAIL_INVALID_CHAR ="9003";
}
