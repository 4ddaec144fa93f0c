/*
 * Groups the listener interfaces through which the SDK's asynchronous calls report back. Each has
 * one onResult method whose first argument is the resultCode, with a string statusCode and message
 * added where the call returns more than success or failure.
 */
package com.zendarel.sdk.api;

/**
 * The results of MiguSdk's calls. Each resultCode is 1 on success, 2 on failure, 3 when cancelled.
 */
public interface CallBack {

	/**
	 * Carries only the code and a message, with no statusCode.
	 */
	interface IInitCallBack {
		void onResult(int resultCode, String message);
	}

	/**
	 * On success statusCode is "0" and message holds the policy: "8" SMS code, "2" picture code,
	 * "10" SMS code then picture code.
	 */
	interface IPolicyCallback {
		void onResult(int resultCode, String statusCode, String message, boolean isRedFlagOpen);
	}

	interface IPayCallback {
		void onResult(int resultCode, String statusCode, String message);
	}

	/**
	 * On success message is the token that the payment sends back with the typed SMS code.
	 */
	interface ISmsCallBack {
		void onResult(int resultCode, String statusCode, String message);
	}

	/**
	 * On success message is the token that the payment sends back with the typed picture code,
	 * and picUrl the picture's URL.
	 */
	interface IPicCallBack {
		void onResult(int resultCode, String statusCode, String message, String picUrl);
	}
}
