/*
 * Lists the result codes that Titan calls return, each holding an integer code.
 * titan_error_success is 0, and the other codes fall in blocks by hundreds: 1–3, 100–104, 200–211,
 * 300–304, 400–403 and 500.
 */
package com.dallenia.titan;

public enum TitanError {
	/**
	 * Callers compare constants rather than codes, as ParameterHandler does against
	 * titan_error_success.
	 */
	titan_error_success(0), titan_error_function_not_supported(1), titan_error_failed(
			2), titan_error_coinitialize_not_called(3), titan_error_null_handle(
			100), titan_error_unknown_handle(101), titan_error_bad_url(102), titan_error_bad_path(
			103), titan_error_unknown_property(104), titan_error_send(200), titan_error_URL_bad_request(
			201), titan_error_URL_unauthorized(202), titan_error_URL_forbidden(
			203), titan_error_URL_not_found(204), titan_error_URL_not_allowed(
			205), titan_error_URL_not_acceptable(206), titan_error_proxy_auth_required(
			207), titan_error_request_timeout(208), titan_error_uri_too_long(
			209), titan_error_unknown_observe(210), titan_error_write(211), titan_error_event_in_progress(
			300), titan_error_no_event_in_progress(301), titan_error_elements_in_progress(
			302), titan_error_no_object_in_progress(303), titan_error_no_array_in_progress(
			304), titan_error_array_function_used_on_object(400), titan_error_object_function_used_on_array(
			401), titan_error_path_is_null(402), titan_error_url_is_null(403), titan_error_unknown(
			500);
	private int code;

	private TitanError(int eCode) {
		this.code = eCode;
	}
}
