package com.norbenor.parkinglock.network;

/**
 * SUCCESS_CODE is compared against BaseEntity.return_code; the int values are error type tags,
 * and ERROR_TYPE_JSON_EXCEPTION is also the code of a reply that could not be read.
 */
public class ErrorCodeConstant {

	public static final String SUCCESS_CODE = "0";

	public static final int ERROR_TYPE_HTTP = 1;

	public static final int ERROR_TYPE_RESPONS_ERROR_CODE = 2;

	public static final int ERROR_TYPE_JSON_EXCEPTION = 3;
}
