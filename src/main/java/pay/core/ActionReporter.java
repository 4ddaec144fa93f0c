/*
 * Collects the fields of login, registration and auth events into string maps keyed by
 * event-argument names. The nested constant classes and enums supply the values: LoginType prints
 * as its numeric code, AccountType reuses ActionTypes 4 to 6, and the result enums print as their
 * names. Each report method builds a fresh map per call and keeps no state between calls.
 */
package pay.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ActionReporter {
	private static String okResult = "OK";
	public static final class ActionTypes {
		public static final int TYPE_1 = 1;
		public static final int TYPE_2 = 2;
		public static final int TYPE_3 = 3;
		public static final int TYPE_4 = 4;
		public static final int TYPE_5 = 5;
		public static final int TYPE_6 = 6;
		public static final int DEFAULT = TYPE_1;
		private static final int[] TYPE_VALUES = new int[] { TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_5, TYPE_6 };
		protected ActionTypes() {
		}
	}

	/** The loginAccountType of a third-party login, by platform. */
	public static final class AccountType {
		public static final int WEIBO = ActionTypes.TYPE_4;
		public static final int WECHAT = ActionTypes.TYPE_5;
		public static final int QQ = ActionTypes.TYPE_6;
	}
	public enum LoginType {
		ACCOUNTLOGIN(1000),
		AUTOLOGIN(1001),
		SMSLOGIN(1002),
		THIRDLOGIN(1003);

		private int code;
		
		private LoginType(int code) {
			this.code = code;
		}

		@Override
		public final String toString() {
			return String.valueOf(code);
		}
	}

	public enum ActionResult {
		SUCCESS,
		FAIL
	}

	public enum AuthResult {
		SUCCESS,
		FAIL
	}

	public static void reportLogin(String loginAccount, LoginType loginType, int loginAccountType, long actionStartTime, long actionEndTime, JSONObject response) {
		Map<String, String> eventArgs = new HashMap<String, String>();
		// Any resultCode other than 102000 gives "1", including a missing one, which reads as -1.
		// Only 102000 gives "0".
		String actionResultCode = String.valueOf(response.optInt("resultCode", -1) == 102000 ? 0 : 1);
		String actionResultIntro = "";
		if (response.optInt("resultCode") == 102000) {
			actionResultIntro = okResult;
		} else {
			response.optString("resultString");
		}
		eventArgs.put("login_type", String.valueOf(loginType));
		eventArgs.put("action_start_time", String.valueOf(actionStartTime));
		eventArgs.put("action_end_time", String.valueOf(actionEndTime));
		eventArgs.put("action_result_code", actionResultCode);
		eventArgs.put("action_result_intro", actionResultIntro);
		eventArgs.put("login_account", loginAccount);
		// The account type is shifted down by one before it is stored, so AccountType.WEIBO (4) is
		// stored as "3" and QQ (6) as "5".
		eventArgs.put("logion_account_type", String.valueOf(loginAccountType - 1));
	}

	public static void reportRegister(String regPhoneNum, long actionStartTime, long actionEndTime, int actionResultCode,
			String actionResultIntro) {
		Map<String, String> eventArgs = new HashMap<String, String>();
		eventArgs.put("reg_phone_num", regPhoneNum);
		eventArgs.put("action_start_time", String.valueOf(actionStartTime));
		eventArgs.put("action_end_time", String.valueOf(actionEndTime));
		eventArgs.put("action_result_code", String.valueOf(actionResultCode));
		eventArgs.put("action_result_intro", actionResultIntro);
	}

	public static void reportAuth(String authPhoneNum, long actionStartTime, long actionEndTime, AuthResult authResult,
			ActionResult actionResultCode, String actionResultIntro) {
		Map<String, String> eventArgs = new HashMap<String, String>();
		eventArgs.put("auth_phone_num", authPhoneNum);
		eventArgs.put("action_start_time", String.valueOf(actionStartTime));
		eventArgs.put("action_end_time", String.valueOf(actionEndTime));
		// String.valueOf on the enum stores its name, "SUCCESS" or "FAIL", where reportRegister
		// stores the int it is given.
		eventArgs.put("action_result_code", String.valueOf(actionResultCode));
		eventArgs.put("action_result_intro", actionResultIntro);
		eventArgs.put("ac_get_result", String.valueOf(authResult));
	}
}
