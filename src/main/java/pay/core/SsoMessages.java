/*
 * Holds the display text for a login and single-sign-on client: field captions, input prompts,
 * button labels, progress notices and a long run of error and status messages. Most entries come
 * as an English value followed by a Chinese twin whose name adds Zh, though several break that
 * pattern. messageForCode is the only logic here: one switch turns a numeric result code into one
 * of these fields, and any code without a case returns errorUnknownZh. The method reads the
 * public, static, non-final fields at call time and needs no set-up call first, so an assignment
 * to a field changes what later lookups return.
 */
package pay.core;

/**
 * Has no declared constructor, so Java gives it a default public one; every member is static, so
 * an instance would hold no state and callers reach everything through the class name.
 */
public final class SsoMessages {
    /**
     * ssoName and unifiedAuthLabel have no English/Chinese twin. unifiedAuthLabel holds Chinese
     * text although its name has no Zh suffix, so the language of a field has to be read from its
     * value, not its name.
     */
    public static transient String ssoName = "cmccsso";
    public static transient String unifiedAuthLabel = "统一认证中间件";
    public static transient String accountLoginTitle = "Account Login";
    public static transient String accountLoginTitleZh = "帐号登录";
    /**
     * The Label and Hint fields do not form an English/Chinese pair. Each Label holds an English
     * caption and the Hint beside it holds a Chinese input prompt; phoneNumberLabel is the English
     * caption and phoneNumberHint asks, in Chinese, for a phone number.
     */
    public static transient String phoneNumberLabel = "Phone number";
    public static transient String phoneNumberHint = "请输入手机号";
    public static transient String accountIdLabel = "Phone nubmer/Mail/Username";
    public static transient String accountIdHint = "请输入手机号/邮箱";
    public static transient String passwordLabel = "Password";
    public static transient String passwordHint = "请输入密码";
    /**
     * From here on most entries are an English field followed by the same message in Chinese under
     * that name plus Zh, such as loginButton and loginButtonZh. Code that picks a language by name
     * must still check that the twin exists, because several English fields further down have
     * none.
     */
    public static transient String loginButton = "Login";
    /**
     * The Chinese caption has a space between its two characters, and so do okButtonZh and
     * cancelButtonZh. okButtonAltZh and cancelButtonAltZh further down hold the same words without
     * the space, so the two sets differ wherever exact text or width matters.
     */
    public static transient String loginButtonZh = "登 录";
    public static transient String okButton = "OK";
    public static transient String okButtonZh = "确 定";
    public static transient String cancelButton = "Cancel";
    public static transient String cancelButtonZh = "取 消";
    public static transient String registerButton = "Register";
    public static transient String registerButtonZh = "注册";
    public static transient String signinButton = "Signin";
    public static transient String signinButtonZh = "登录";
    public static transient String retrievePassword = "Retrieve password";
    public static transient String retrievePasswordZh = "找回密码";
    /**
     * The trailing ellipsis is three separate '·' characters, not ASCII full stops. Length counts
     * and comparisons see three characters, and this differs from the progress texts further down,
     * which end in three ASCII dots.
     */
    public static transient String loggingInText = "Logging in···";
    public static transient String loggingInTextZh = "正在登录···";
    public static transient String forgetPassword = "Forget password";
    public static transient String forgetPasswordZh = "忘记密码";
    public static transient String errorEmailFormat = "Error email address format";
    public static transient String errorEmailFormatZh = "邮箱格式错误";
    public static transient String errorPasswordTooShort = "this password is too short";
    public static transient String errorPasswordTooShortZh = "密码太简单";
    public static transient String errorPasswordIncorrect = "this password is incorrect";
    public static transient String errorPasswordIncorrectZh = "密码错误";
    public static transient String errorFieldRequired = "this field is required";
    public static transient String errorFieldRequiredZh = "不能为空";
    public static transient String hintAccountRequired = "Please input Phone number/Mail/Username";
    public static transient String hintAccountRequiredZh = "手机号/邮箱不能为空";
    public static transient String errorAccountIncorrect = "Incorrect Phone number/Mail/Username";
    public static transient String errorAccountIncorrectZh = "请填写正确手机号/邮箱";
    public static transient String hintPhoneRequired = "Please intput phone number";
    public static transient String hintPhoneRequiredZh = "手机号不能为空";
    public static transient String errorPhoneIncorrect = "Incorrect Phone number";
    public static transient String errorPhoneIncorrectZh = "请填写正确手机号";
    public static transient String hintEmailRequired = "Please input Mail address";
    public static transient String hintEmailRequiredZh = "邮箱不能为空";
    public static transient String errorEmailIncorrect = "Incorrect Mail address";
    public static transient String errorEmailIncorrectZh = "请填写正确邮箱";
    public static transient String hintPasswordRequired = "Please input password";
    public static transient String hintPasswordRequiredZh = "密码不能为空";
    /**
     * The range of 6 to 16 characters appears only as text, once in each language. Nothing in this
     * class enforces it, so if the real limit changes, both strings have to be edited by hand to
     * stay in step.
     */
    public static transient String errorPasswordLength = "Length of password must be 6~16";
    public static transient String errorPasswordLengthZh = "密码长度为6至16位";
    public static transient String hintPasswordConfirm = "Please input same password";
    public static transient String hintPasswordConfirmZh = "两次密码输入不一致";
    public static transient String hintVerifyCode = "Please input verification code";
    public static transient String hintVerifyCodeZh = "请输入验证码";
    public static transient String errorVerifyCode = "Incorrect verification code";
    public static transient String errorVerifyCodeZh = "验证码错误";
    public static transient String notClearLabel = "Not clear";
    public static transient String notClearLabelZh = "看不清";
    /**
     * okButtonAlt and cancelButtonAlt repeat the English of okButton and cancelButton exactly, and
     * only their Chinese twins differ, having no inner space. They are separate fields, so
     * reassigning one English field leaves the other unchanged.
     */
    public static transient String okButtonAlt = "OK";
    public static transient String okButtonAltZh = "确定";
    public static transient String cancelButtonAlt = "Cancel";
    public static transient String cancelButtonAltZh = "取消";
    public static transient String tipsTitle = "Tips";
    public static transient String tipsTitleZh = "温馨提示";
    public static transient String cancelLoginPrompt = "Cancel logging in?";
    public static transient String cancelLoginPromptZh = "确定要取消登录吗？";
    /**
     * These values contain HTML bold tags inside the string. A view that interprets HTML shows
     * bold text, while a plain text view shows the <b> and </b> tags literally. messageForCode
     * maps no code to the four rooted or not-rooted strings.
     */
    public static transient String deviceRootedHtml = "<b>you device is rooted</b>";
    public static transient String deviceRootedHtmlZh = "<b>您的设备已经root</b>";
    public static transient String deviceNotRootedHtml = "<b>you device is not rooted</b>";
    public static transient String deviceNotRootedHtmlZh = "<b>您的设备未被root</b>";
    /**
     * No logic in this class chooses between the recommended and not-recommended auto-login texts.
     * Whatever shows them must choose, and no code in messageForCode returns any of the four.
     */
    public static transient String autoLoginNotRecommended = "Auto login is not recommanded";
    public static transient String autoLoginNotRecommendedZh = "不建议您开启自动登录功能";
    public static transient String autoLoginRecommended = "Auto login is recommanded";
    public static transient String autoLoginRecommendedZh = "可以使用自动登录功能";
    public static transient String selectAccountHint = "Please selct account";
    public static transient String selectAccountHintZh = "请选择登录帐号";
    public static transient String otherWaysLink = "Use other ways>>";
    public static transient String otherWaysLinkZh = "其他方式登录>>";
    public static transient String hintSmsCode = "Please input SMS code";
    public static transient String hintSmsCodeZh = "请输入短信验证码";
    public static transient String getSmsButton = "Get SMS";
    public static transient String getSmsButtonZh = "获取短信";
    public static transient String errorRequestSms = "Request SMS failed";
    public static transient String errorRequestSmsZh = "获取临时短信请求失败";
    /**
     * These texts are returned for the 1031xx and 1032xx server codes. For example, 103101 returns
     * errorAppSignValidationZh and 103102 returns errorAppSignAuthZh: two different Chinese texts
     * for two neighbouring codes, both about the app signature.
     */
    public static transient String errorAppSignValidation = "App sign validation failed";
    public static transient String errorAppSignValidationZh = "签名验证失败";
    public static transient String errorAppSignAuth = "App sign authentication failed";
    public static transient String errorAppSignAuthZh = "签名校验失败";
    public static transient String errorUsernameNotExist = "Username dosn't exist";
    public static transient String errorUsernameNotExistZh = "用户名不存在";
    public static transient String errorSsoDatabase = "SSO Database error";
    public static transient String errorSsoDatabaseZh = "数据库中间件异常";
    public static transient String errorLoginTypeUnsupported = "Login type unsupported";
    public static transient String errorLoginTypeUnsupportedZh = "用户不支持该种登录方式";
    public static transient String errorServerDecrypt = "Server decrypt failed";
    public static transient String errorServerDecryptZh = "平台解密失败";
    public static transient String errorPasswordWrong = "Incorrect password";
    public static transient String errorPasswordWrongZh = "密码错误";
    public static transient String errorUsernameWrong = "Incorrect Username";
    public static transient String errorUsernameWrongZh = "用户名错误";
    /**
     * Three random-number messages are split across two code blocks. 103107 returns
     * errorRandomExistsZh and 103110 returns errorRandomMismatchZh, while 103204 returns
     * errorRandomMissingZh from the 1032xx block.
     */
    public static transient String errorRandomExists = "Random already exist";
    public static transient String errorRandomExistsZh = "已有相同随机数";
    /**
     * errorGetSmsFirst has no Chinese twin. The next field, errorCachedUserMissing, holds Chinese
     * text under a name without Zh and is what code 103203 returns, so the English/Chinese pairing
     * does not hold across these two lines.
     */
    public static transient String errorGetSmsFirst = "Please get SMS code first";
    public static transient String errorCachedUserMissing = "缓存用户不存在";
    public static transient String errorSmsCodeWrong = "Incorrect SMS code";
    public static transient String errorSmsCodeWrongZh = "短信验证码错误";
    public static transient String errorSmsCodeExpired = "SMS code out of date";
    public static transient String errorSmsCodeExpiredZh = "短信验证码超时";
    public static transient String errorRandomMissing = "Random number dosn't exist";
    public static transient String errorRandomMissingZh = "缓存随机数不存在";
    public static transient String errorRandomMismatch = "Random number not same";
    public static transient String errorRandomMismatchZh = "随机数不一致";
    /**
     * errorWapGatewayIp is English with no twin. errorSystemBusy beside it holds Chinese text
     * although its name lacks the Zh suffix, and messageForCode returns it for code 103111.
     */
    public static transient String errorWapGatewayIp = "Invalid wap gateway ip address";
    public static transient String errorSystemBusy = "系统异常，请稍后再试~";
    public static transient String errorRequest = "Request error";
    public static transient String errorRequestZh = "请求错误";
    public static transient String errorTokenValidation = "Token validation failed";
    public static transient String errorTokenValidationZh = "token验证失败";
    public static transient String errorKsExpired = "ks out of date";
    public static transient String errorKsExpiredZh = "ks过期";
    public static transient String errorKsMissing = "ks dosn't exist";
    public static transient String errorKsMissingZh = "ks不存在";
    public static transient String errorSqnMismatch = "sqn dosn't match";
    public static transient String errorSqnMismatchZh = "sqn错误";
    public static transient String errorServerInternal = "Server internal error";
    public static transient String errorServerInternalZh = "服务器内部异常";
    public static transient String errorEncryptor = "Encryptor exception";
    public static transient String errorEncryptorZh = "加密机异常";
    public static transient String errorRpcSendSms = "Call rpc to send SMS failed";
    public static transient String errorRpcSendSmsZh = "调rpc发送短信失败";
    public static transient String errorThirdPartyCall = "Call third party interface failed";
    public static transient String errorThirdPartyCallZh = "调用第三方接口失败";
    public static transient String errorSyncAppPassword = "Synchronizing app password failed";
    public static transient String errorSyncAppPasswordZh = "同步应用密码失败";
    public static transient String errorChangePassword = "Change password failed";
    public static transient String errorChangePasswordZh = "修改密码失败";
    /**
     * errorOther has no Chinese twin, and errorSystemBusyZh takes that place. errorSystemBusyZh
     * holds the same text as errorSystemBusy, errorSystemBusyZh2, errorSystemBusyZh3,
     * errorSystemBusyZh4 and errorSystemBusyAlt. Each of the six answers its own code (103211
     * here; 103111, 103400, 103402, 103132 and 103134 for the others), so reassigning one changes
     * the message for that code only.
     */
    public static transient String errorOther = "Other error";
    public static transient String errorSystemBusyZh = "系统异常，请稍后再试~";
    public static transient String errorCredentialsWrong = "Incorrect username or password";
    public static transient String errorCredentialsWrongZh = "用户或密码错误";
    public static transient String errorOldPassword = "Old password out of date";
    public static transient String errorOldPasswordZh = "旧密码失败";
    /**
     * 103300 returns sipSuccessZh, a success text rather than a failure. A string coming back from
     * messageForCode is therefore no sign of an error in itself; callers have to branch on the
     * code.
     */
    public static transient String sipSuccess = "SIP SUCCESS";
    public static transient String sipSuccessZh = "SIP 成功状态码";
    public static transient String errorSipToken = "SIP token check failed";
    public static transient String errorSipTokenZh = "SIP token校验失败";
    public static transient String errorSipUserExists = "SIP username already exist";
    public static transient String errorSipUserExistsZh = "SIP 用户已存在";
    /**
     * The brackets in these SIP texts are the full-width characters '（' and '）', in the English
     * values as well as the Chinese. A search or split on ASCII '(' will not find them.
     */
    public static transient String errorSipUserNotFoundAppPwd = "SIP Username dosn't exist（Getting app password）";
    public static transient String errorSipUserNotFoundAppPwdZh = "SIP 用户未开户（获取应用密码）";
    public static transient String errorSipUserNotFoundLogoff = "SIP Username dosn't exist（Logging off）";
    public static transient String errorSipUserNotFoundLogoffZh = "SIP 用户未开户（注销用户）";
    public static transient String errorSipRegisterUsername = "SIP Invalid register username";
    public static transient String errorSipRegisterUsernameZh = "SIP 开户用户名错误";
    public static transient String hintSipUsernameAppPwd = "SIP Please input username（Getting app password）";
    public static transient String hintSipUsernameAppPwdZh = "SIP 用户名不能为空（获取应用密码）";
    public static transient String hintSipUsernameLogoff = "SIP Please input username（Logging off）";
    public static transient String hintSipUsernameLogoffZh = "SIP 用户名不能为空（注销用户）";
    public static transient String errorSipPhoneIncorrect = "SIP Incorrect phone number";
    public static transient String errorSipPhoneIncorrectZh = "SIP 手机号不合法";
    public static transient String errorSipOpertypeEmpty = "SIP opertype is empty";
    public static transient String errorSipOpertypeEmptyZh = "SIP opertype 为空";
    public static transient String errorSipSourceIdMissing = "SIP sourceid dosn't exist";
    public static transient String errorSipSourceIdMissingZh = "SIP sourceid 不存在";
    /**
     * Code 103311 does not return errorSipSourceIdInvalidZh. It returns errorSourceIdInvalidMsgZh,
     * the same field as code 103133, so those two codes share one text and reassigning that field
     * changes both.
     */
    public static transient String errorSipSourceIdInvalid = "SIP invalid sourceid";
    public static transient String errorSipSourceIdInvalidZh = "SIP sourceid 不合法";
    public static transient String errorSipBtidMissing = "SIP btid dosn't exist";
    public static transient String errorSipBtidMissingZh = "SIP btid 不存在";
    public static transient String errorIpKsMissing = "ip ks dosn't exist";
    public static transient String errorIpKsMissingZh = "ip ks 不存在";
    public static transient String errorSipSystem = "SIP sys ERROR";
    public static transient String errorSipSystemZh = "SIP sys 错误";
    /**
     * errorAuthorizationNull and errorInvalidAuthWay each lack a Chinese twin. The field after
     * each, errorSystemBusyZh2 and errorSystemBusyZh3, is what codes 103400 and 103402 return, and
     * 103401 between them returns errorEmptySignatureParamZh.
     */
    public static transient String errorAuthorizationNull = "authorization is null";
    public static transient String errorSystemBusyZh2 = "系统异常，请稍后再试~";
    public static transient String errorEmptySignatureParam = "empty signature param";
    public static transient String errorEmptySignatureParamZh = "签名消息为空";
    public static transient String errorInvalidAuthWay = "invalid authway";
    public static transient String errorSystemBusyZh3 = "系统异常，请稍后再试~";
    public static transient String errorAutoRegister = "Auto register failed";
    public static transient String errorAutoRegisterZh = "默认注册失败";
    public static transient String errorEncryptFailed = "Encrypt failed";
    public static transient String errorEncryptFailedZh = "加密失败";
    public static transient String errorDatasmsMsisdnEmpty = "Datasms msisdn is empty";
    public static transient String errorDatasmsMsisdnEmptyZh = "保存数据短信手机号为空";
    public static transient String errorDatasmsContentEmpty = "Datasms content is empty";
    public static transient String errorDatasmsContentEmptyZh = "保存数据短信短信内容为空";
    public static transient String errorSourceIdRegistered = "Sourceid, apppackage, sign has been registed";
    public static transient String errorSourceIdRegisteredZh = "此sourceid, apppackage, sign已注册";
    /**
     * This Chinese value ends with a space, and messageForCode returns it unchanged for code
     * 103408, so exact-match checks on the text must include that space. errorPhoneBoundZh,
     * aoiUserOfflineZh and errorAoiTokenUnknownZh end the same way.
     */
    public static transient String errorSourceIdLimit = "Sourceid registing reaches the limit";
    public static transient String errorSourceIdLimitZh = "此sourceid注册已达上限 ";
    public static transient String errorQueryEmpty = "query is empty";
    public static transient String errorQueryEmptyZh = "query 为空";
    public static transient String errorInvalidMac = "invalid mac";
    public static transient String errorInvalidMacZh = "无效的mac";
    public static transient String errorInvalidQuery = "invalid qurey";
    public static transient String errorInvalidQueryZh = "无效的qurey";
    public static transient String errorInvalidRequest = "invalid request";
    public static transient String errorInvalidRequestZh = "无效的请求";
    public static transient String errorSystemRuntime = "System runtime error";
    public static transient String errorSystemRuntimeZh = "系统运行时错误";
    public static transient String errorParamValidation = "Parameter validating Exception";
    public static transient String errorParamValidationZh = "参数效验异常";
    /**
     * The four locked texts answer codes 103500 to 103503 in the order register, change password,
     * reset password, login. 103504 to 103506 then return the blacklist, daily SMS limit and
     * too-frequent verification code texts.
     */
    public static transient String errorRegisterLocked = "Register failed, this user is locked";
    public static transient String errorRegisterLockedZh = "注册用户处于黑名单, 无法操作";
    public static transient String errorChangePwdLocked = "Change password failed, this user is locked";
    public static transient String errorChangePwdLockedZh = "修改密码用户处于黑名单, 无法操作";
    public static transient String errorResetPwdLocked = "Reset password failed, this user is locked";
    public static transient String errorResetPwdLockedZh = "重置密码用户处于黑名单, 无法操作";
    public static transient String errorLoginLocked = "Login failed, this user is locked";
    public static transient String errorLoginLockedZh = "登录用户处于黑名单, 无法操作";
    /**
     * Three of these AOI messages report status rather than failure: 103804 (login confirmed),
     * 103805 (login canceled) and 103808 (SMS sent, waiting for confirmation). A caller that
     * treats any returned text as an error would misread them.
     */
    public static transient String errorAoiTokenPhone = "AOI TOKEN invalid phone number";
    public static transient String errorAoiTokenPhoneZh = "AOI TOKEN 手机号码非法";
    public static transient String errorAoiTokenPhoneUnregistered = "AOI TOKEN phone number not registered";
    public static transient String errorAoiTokenPhoneUnregisteredZh = "AOI TOKEN 手机号码未注册";
    public static transient String errorAoiTokenTimeout = "AOI TOKEN request out of time";
    public static transient String errorAoiTokenTimeoutZh = "AOI TOKEN 请求超时";
    public static transient String aoiLoginConfirmed = "AOI TOKEN login confirmed";
    public static transient String aoiLoginConfirmedZh = "AOI TOKEN 用户已确认登录";
    public static transient String aoiLoginCanceled = "AOI TOKEN login is canceled";
    public static transient String aoiLoginCanceledZh = "AOI TOKEN 用户已取消登录";
    public static transient String errorAoiSourceId = "AOI TOKEN invalid sourceid";
    public static transient String errorAoiSourceIdZh = "AOI TOKEN sourceid不合法";
    public static transient String aoiUserOffline = "AOI user is offline ";
    public static transient String aoiUserOfflineZh = "AOI 用户不在线 ";
    public static transient String aoiSmsSent = "AOI SMS sended, waiting for user confirm";
    public static transient String aoiSmsSentZh = "AOI 短信已发送, 用户还未确认";
    public static transient String errorAoiSendSms = "AOI send SMS failed";
    public static transient String errorAoiSendSmsZh = "AOI 短信发送失败";
    public static transient String errorAoiTokenUnknown = "AOI TOKEN unknown error";
    public static transient String errorAoiTokenUnknownZh = "AOI TOKEN 其他错误 ";
    /**
     * errorUserExistsZh (code 103265) and errorUserAlreadyExistsZh (code 104204) hold the same
     * Chinese text in two separate fields. Reassigning one changes only the message for its own
     * code.
     */
    public static transient String errorUserExists = "User already exist";
    public static transient String errorUserExistsZh = "用户已存在";
    public static transient String errorPhoneBound = "This phone num is binded by other user";
    public static transient String errorPhoneBoundZh = "该手机号码已被其他用户绑定 ";
    public static transient String errorPasswordFormat = "Invalid password format";
    public static transient String errorPasswordFormatZh = "密码格式非法";
    public static transient String errorNicknameFormat = "Invalid nickname format";
    public static transient String errorNicknameFormatZh = "昵称格式非法";
    /**
     * The switch does not follow field order here. Codes 103140 to 103145 return, in turn,
     * errorNicknameSetZh, errorAvatarSetZh, errorPhoneBoundZh, errorNicknameFormatZh,
     * errorBindConflictZh and errorOperateTooOftenZh.
     */
    public static transient String errorNicknameSet = "Nickname set failed";
    public static transient String errorNicknameSetZh = "昵称设置失败";
    public static transient String errorBindConflict = "Bind user confilct";
    public static transient String errorBindConflictZh = "帐号绑定冲突";
    public static transient String errorDeviceIdMissing = "deviceid not find";
    public static transient String errorDeviceIdMissingZh = "未找到设备标识";
    public static transient String errorCodeTooOften = "valid code too often";
    public static transient String errorCodeTooOftenZh = "验证码请求过于频繁";
    public static transient String errorOperateTooOften = "operate time too shout";
    public static transient String errorOperateTooOftenZh = "操作过于频繁，请稍后再试~";
    public static transient String errorMsisdnBlacklist = "msisdn in blacklist";
    public static transient String errorMsisdnBlacklistZh = "手机号码处于黑名单";
    public static transient String errorSmsDailyLimit = "SMS daily limited";
    public static transient String errorSmsDailyLimitZh = "验证码发送达到每日限制";
    public static transient String errorAvatarSet = "Avatar set failed";
    public static transient String errorAvatarSetZh = "头像设置失败";
    /**
     * Codes 103117 and 103119 to 103124 read this run of fields. Code 103118, between them,
     * returns errorUsernameNotExistZh, the same field as code 103103.
     */
    public static transient String errorMacException = "mac Exception";
    public static transient String errorMacExceptionZh = "mac异常";
    public static transient String errorAppIdMissing = "APPID not exist";
    public static transient String errorAppIdMissingZh = "应用不存在";
    public static transient String errorClientAuthMissing = "Clientauth not exist";
    public static transient String errorClientAuthMissingZh = "clientauth不存在";
    public static transient String errorPassIdMissing = "passid not exist";
    public static transient String errorPassIdMissingZh = "passid不存在";
    public static transient String errorBtidMissing = "btid not exist";
    public static transient String errorBtidMissingZh = "btid不存在";
    public static transient String errorRedisInfoMissing = "redisinfo not exist";
    public static transient String errorRedisInfoMissingZh = "redisinfo不存在";
    public static transient String errorKsnafMismatch = "ksnaf is not same";
    public static transient String errorKsnafMismatchZh = "ksnaf校验不一致";
    public static transient String errorPhoneFormat = "Invalid phone number format";
    public static transient String errorPhoneFormatZh = "手机号格式错误";
    public static transient String errorPhoneMissing = "Phone number not exist";
    public static transient String errorPhoneMissingZh = "手机号不存在";
    /**
     * The separator after the certificate label is a full-width colon '：' in both languages, so
     * parsing on an ASCII colon will not split it.
     */
    public static transient String errorCertificateOld = "Certificate：Too old version";
    public static transient String errorCertificateOldZh = "证书验证：版本过期";
    public static transient String errorBusiTypeInvalid = "busiType invalid";
    public static transient String errorBusiTypeInvalidZh = "busiType异常";
    public static transient String errorNewPasswordSame = "New password shouldn't be same with the old one";
    public static transient String errorNewPasswordSameZh = "新密码不能与当前密码相同";
    public static transient String errorPasswordSimple = "Password is too simple";
    public static transient String errorPasswordSimpleZh = "密码过于简单";
    public static transient String errorUserRegister = "User register failed";
    public static transient String errorSystemBusyZh4 = "系统异常，请稍后再试~";
    public static transient String errorSourceIdInvalidMsg = "Invalid sourceid";
    public static transient String errorSourceIdInvalidMsgZh = "sourceid不合法";
    public static transient String errorNicknameInvalid = "Invalid nickname";
    public static transient String errorNicknameInvalidZh = "昵称非法";
    public static transient String errorUsernameInvalid = "Invalid username";
    public static transient String errorUsernameInvalidZh = "用户名非法";
    /**
     * Code 103128 returns errorBtidMissingAlt2, which holds English text, while code 103122
     * returns the Chinese errorBtidMissingZh. A caller of messageForCode can therefore get English
     * text for that one code.
     */
    public static transient String errorBtidMissingAlt = "btid not exist";
    public static transient String errorBtidMissingAlt2 = "btid nost exist";
    /**
     * errorTokenRunning and tokenLoadingText give the same wait notice in two wordings. Code
     * 102204 returns tokenLoadingTextZh, not errorTokenRunningZh.
     */
    public static transient String errorTokenRunning = "Getting token operation is already running, please wait";
    public static transient String errorTokenRunningZh = "正在执行获取token请求, 请稍后";
    /**
     * errorNetworkExceptionZh answers five codes: 102102 and 102220 to 102223.
     * errorNetworkExceptionZh2 holds the same text but is a separate field, so reassigning one
     * leaves the other as it was.
     */
    public static transient String errorNetworkUnavailable = "Network unavailable";
    public static transient String errorNetworkUnavailableZh = "网络不可用，请稍后重试~";
    public static transient String errorNetworkException = "Network exception";
    public static transient String errorNetworkExceptionZh = "网络异常，请稍后重试~";
    public static transient String errorNetworkExceptionZh2 = "网络异常，请稍后重试~";
    public static transient String errorSendDataSms = "Send DataSMS failed";
    public static transient String errorSendDataSmsZh = "数据短信发送失败";
    public static transient String errorAppPasswordMissing = "App password don't exist";
    public static transient String errorAppPasswordMissingZh = "查询应用密码为空";
    public static transient String errorSipNonMasterPhone = "SIP app can't use non-master phone number to login";
    public static transient String errorSipNonMasterPhoneZh = "指定号码非本机号码, sip应用不能使用非本机号码登录";
    public static transient String errorValidateAppSign = "Validating app sign failed";
    public static transient String errorValidateAppSignZh = "应用签名验证失败";
    public static transient String tokenLoadingText = "Getting token, please wait";
    public static transient String tokenLoadingTextZh = "正在获取token, 请稍后";
    public static transient String errorAutoLoginFailed = "Auto login failed, please login manually";
    public static transient String errorAutoLoginFailedZh = "自动登录失败, 请处理手动登录";
    /**
     * errorLoginTypeUnsupportedAlt repeats the English of errorLoginTypeUnsupported, but their
     * Chinese twins differ. Code 103104 returns errorLoginTypeUnsupportedZh, and code 102205
     * returns errorLoginTypeUnsupportedAltZh, which refers to the current network environment.
     */
    public static transient String errorLoginTypeUnsupportedAlt = "Login type unsupported";
    public static transient String errorLoginTypeUnsupportedAltZh = "当前网络环境不支持用户指定的登录方式";
    public static transient String errorSelectedUserNotCached = "Selected user not cached";
    public static transient String errorSelectedUserNotCachedZh = "选择用户登录时, 本地不存在指定的用户";
    public static transient String errorSipSelectLoginType = "SIP app can't select login type";
    public static transient String errorSipSelectLoginTypeZh = "sip应用不支持选择登录方式";
    public static transient String errorHttpResponseEmpty = "Http response is empty";
    public static transient String errorHttpResponseEmptyZh = "http响应值为空";
    public static transient String errorHttpCodeNot200 = "http response code isn't 200";
    public static transient String errorHttpCodeNot200Zh = "http响应非200";
    public static transient String errorNoResponseCode = "No response code in http response";
    public static transient String errorNoResponseCodeZh = "http响应头中没有结果码";
    public static transient String errorNoUsernameInHttp = "No username in http response";
    public static transient String errorNoUsernameInHttpZh = "http响应头中没有返回用户名";
    public static transient String errorWapUsernameNull = "username is null in wap way";
    public static transient String errorSystemBusyAlt = "系统异常，请稍后再试~";
    /**
     * Code 102224 returns the Chinese twin, which says the SDK and the service are incompatible.
     * The English value names a package where the Chinese names only the SDK, so the two are not
     * word-for-word.
     */
    public static transient String errorSdkNotCompatible = "com.cmcc.migusso.sdk not compact with ssoservice";
    public static transient String errorSdkNotCompatibleZh = "sdk与ssoservice不兼容";
    public static transient String loginCanceled = "Login is canceled";
    public static transient String loginCanceledZh = "用户取消登录";
    public static transient String errorAvatarPath = "Avatar file path error";
    public static transient String errorAvatarPathZh = "头像文件路径错误";
    public static transient String errorAvatarMissing = "Avatar file not exist";
    public static transient String errorAvatarMissingZh = "头像文件不存在";
    public static transient String errorAvatarRead = "Avatar file read error";
    public static transient String errorAvatarReadZh = "头像文件读取出错";
    public static transient String errorInvalidParams = "Invalid params";
    public static transient String errorInvalidParamsZh = "输入参数错误";
    /**
     * errorUnknownZh is the default branch of messageForCode. It covers every code without a case,
     * including 0, negative values and gaps such as 103137, so reassigning it changes the text for
     * all of those codes at once.
     */
    public static transient String errorUnknown = "Unknown ERROR";
    public static transient String errorUnknownZh = "未知错误";
    public static transient String phoneSentSuccess = "Send phone number success";
    public static transient String phoneSentSuccessZh = "发送手机号成功";
    /**
     * These progress texts end in three ASCII dots, unlike loggingInText, which uses '·'
     * characters, so the two sets render differently. messageForCode returns none of the five
     * progress pairs.
     */
    public static transient String loginProgressText = "Login, Please wait...";
    public static transient String loginProgressTextZh = "正在登录...";
    public static transient String registerProgressText = "Register, Please wait...";
    public static transient String registerProgressTextZh = "正在注册...";
    public static transient String upgradeProgressText = "Upgrade, Please wait...";
    public static transient String upgradeProgressTextZh = "正在升级帐号...";
    public static transient String resetPasswordProgress = "Reseting password...";
    public static transient String resetPasswordProgressZh = "正在密码重置...";
    public static transient String changePasswordProgress = "Changing password...";
    public static transient String changePasswordProgressZh = "正在密码修改...";
    public static transient String loginSuccess = "Login SUCCESS";
    public static transient String loginSuccessZh = "登录成功";
    /**
     * Codes 104101 to 104115 return errorInvalidPassIdZh through errorInvalidTokenFormatZh in the
     * same order as these fields are declared, one code per field.
     */
    public static transient String errorInvalidPassId = "Invalid Passid";
    public static transient String errorInvalidPassIdZh = "通行证号错误";
    public static transient String errorInvalidPhone = "Invalid phone number";
    public static transient String errorInvalidPhoneZh = "手机号码错误";
    public static transient String errorInvalidMail = "Invalid mail address";
    public static transient String errorInvalidMailZh = "邮件地址错误";
    /**
     * errorInvalidNicknameZh (code 104104) and errorNicknameInvalidZh (code 103135) hold identical
     * text in separate fields, so each can be changed without touching the other.
     */
    public static transient String errorInvalidNickname = "Invalid nickname";
    public static transient String errorInvalidNicknameZh = "昵称非法";
    public static transient String errorInvalidAuthenType = "Invalid Authen type";
    public static transient String errorInvalidAuthenTypeZh = "认证方式错误";
    public static transient String errorInvalidEncryptAlgo = "Invalid encrypt algrithm description";
    public static transient String errorInvalidEncryptAlgoZh = "加密算法标识错误";
    public static transient String errorInvalidSimAuthType = "Invalid SIM authen type";
    public static transient String errorInvalidSimAuthTypeZh = "SIM认证类型错误";
    public static transient String errorInvalidTextFormat = "Invalid text format";
    public static transient String errorInvalidTextFormatZh = "编码格式错误";
    public static transient String errorInvalidOperationType = "Invalid operation type";
    public static transient String errorInvalidOperationTypeZh = "操作类型错误";
    public static transient String errorTransactionId = "Transaction id ERROR";
    public static transient String errorTransactionIdZh = "事务id错误";
    public static transient String errorInvalidSimResult = "Invalid SIM authen result";
    public static transient String errorInvalidSimResultZh = "快捷确认结果有误";
    public static transient String errorInvalidUrl = "Invalid url";
    public static transient String errorInvalidUrlZh = "url错误";
    public static transient String errorInvalidVerifyType = "Invalid verification type";
    public static transient String errorInvalidVerifyTypeZh = "验证类型错误";
    public static transient String errorInvalidResetType = "Invalid rest type";
    public static transient String errorInvalidResetTypeZh = "重置类型错误";
    public static transient String errorInvalidTokenFormat = "Invalid token format";
    public static transient String errorInvalidTokenFormatZh = "令牌格式错误";
    public static transient String errorInvalidRequestHeader = "Invalid requst header";
    public static transient String errorInvalidRequestHeaderZh = "请求header信息有误";
    public static transient String errorSimSmsTooLong = "SIM authen SMS content too long";
    public static transient String errorSimSmsTooLongZh = "SIM快捷确认短信长度过长";
    public static transient String errorSimPhoneState = "SIM authen, abnormal phone state";
    public static transient String errorSimPhoneStateZh = "使用SIM快捷确认时, 手机状态非正常";
    public static transient String errorOtherHttpMessage = "Other http message error";
    public static transient String errorOtherHttpMessageZh = "其他报文格式错误";
    /**
     * Codes 104201 to 104216 return errorTokenExpiredZh through notIdmpAccountZh in the same order
     * as these fields are declared: sixteen consecutive cases with no gaps.
     */
    public static transient String errorTokenExpired = "Token out of date OR invalid";
    public static transient String errorTokenExpiredZh = "凭证已失效或不存在";
    public static transient String errorUserOffline = "User is offline";
    public static transient String errorUserOfflineZh = "在线用户信息不存在";
    public static transient String errorSimNotSupported = "SIM card dosn't support this operation";
    public static transient String errorSimNotSupportedZh = "用户SIM卡不具备能力";
    public static transient String errorUserAlreadyExists = "User alread exist";
    public static transient String errorUserAlreadyExistsZh = "用户已存在";
    public static transient String errorPasswordProtectionNotSet = "Password protection not set";
    public static transient String errorPasswordProtectionNotSetZh = "用户未设置密保问题";
    public static transient String errorProtectionQuestionInvalid = "Password Protection question invalid";
    public static transient String errorProtectionQuestionInvalidZh = "保问题验证不通过";
    /**
     * The limit of three questions exists only in the text; nothing in this class counts or checks
     * questions.
     */
    public static transient String errorProtectionQuestionLimit = "More than 3 Password Protection questions";
    public static transient String errorProtectionQuestionLimitZh = "超过3个密保问题";
    public static transient String errorProtectionQuestionMissing = "Password Protection question number not exist";
    public static transient String errorProtectionQuestionMissingZh = "密保问题序号不存在";
    public static transient String errorPasswordValidation = "Password validating failed";
    public static transient String errorPasswordValidationZh = "密码验证未通过";
    public static transient String errorSendConfirmSms = "Send confirm SMS failed";
    public static transient String errorSendConfirmSmsZh = "未能成功发送验证短信";
    public static transient String errorSendConfirmEmail = "Send confirm Email failed";
    public static transient String errorSendConfirmEmailZh = "未能成功发送验证邮件";
    public static transient String errorInvalidValidationCode = "Invalid validation code";
    public static transient String errorInvalidValidationCodeZh = "验证码验证未通过";
    /**
     * errorPasswordFormatAlt repeats the English of errorPasswordFormat, but the Chinese twins
     * differ. Code 103266 returns errorPasswordFormatZh and code 104213 returns
     * errorPasswordFormatAltZh.
     */
    public static transient String errorPasswordFormatAlt = "Invalid password format";
    public static transient String errorPasswordFormatAltZh = "密码不合规";
    public static transient String errorCustomPasswordValidation = "Custom com.cmcc.migusso.service password validating failed";
    public static transient String errorCustomPasswordValidationZh = "客服密码验证未通过";
    public static transient String implicitIdmpAccount = "Implicit IDMP account";
    public static transient String implicitIdmpAccountZh = "该帐号是隐式统一帐号";
    public static transient String notIdmpAccount = "Not IDMP account";
    public static transient String notIdmpAccountZh = "该帐号不是统一帐号";
    /**
     * Code 102300 returns the Chinese twin, which like the English asks the calling app to show a
     * SIM choice. It is an instruction to the app, not a failure text.
     */
    public static transient String doubleSimPrompt = "Double SIM phone, Please supply SIM choose UI";
    public static transient String doubleSimPromptZh = "双卡手机, 请弹出SIM卡选择框让用户选择SIM登录";
    public static transient String clickToChangeText = "click to chanage";
    public static transient String clickToChangeTextZh = "点击换一个";
    public static transient String selectSimCardHint = "Please select SIM card";
    public static transient String selectSimCardHintZh = "请选择SIM卡";
    public static transient String errorRetrieveSms = "Retrive SMS code failed";
    public static transient String errorRetrieveSmsZh = "获取短信验证码失败";
    /**
     * The counts fall as the codes rise: 103507 returns the five-times text, 103508 the four-times
     * text and 103509 the three-times text. A lookup by count must map 5 to 103507, 4 to 103508
     * and 3 to 103509.
     */
    public static transient String errorPasswordFiveTimes = "password input error 5 times";
    public static transient String errorPasswordFiveTimesZh = "密码连续错误达到5次";
    public static transient String errorPasswordFourTimes = "password input error 4 times";
    public static transient String errorPasswordFourTimesZh = "密码连续错误达到4次";
    public static transient String errorPasswordThreeTimes = "password input error 3 times";
    public static transient String errorPasswordThreeTimesZh = "密码连续错误达到3次";
    /**
     * Codes 103601 to 103607 return, in order, errorDeviceIdMissingZh and then the six texts from
     * errorServicePassportRestrictedZh through errorAndPassportLockedZh.
     */
    public static transient String errorServicePassportRestricted = "servicepassport restrict login";
    public static transient String errorServicePassportRestrictedZh = "该业务帐号已失效，禁止登录。";
    public static transient String errorLoginFailedRetry = "login failed, please try again later";
    public static transient String errorLoginFailedRetryZh = "登录失败，请稍后再试";
    public static transient String errorOperationTooFrequent = "Operation too frequent, please try again later";
    public static transient String errorOperationTooFrequentZh = "操作太频繁，请稍后再试";
    public static transient String errorLoginException = "login has exception, please try again later";
    public static transient String errorLoginExceptionZh = "本次登录存在异常，请稍后再试";
    public static transient String errorIpError = "IP error, please try again later";
    public static transient String errorIpErrorZh = "当前IP密码错误次数过多，请稍后再试";
    public static transient String errorAndPassportLocked = "AndPassport is locked";
    public static transient String errorAndPassportLockedZh = "该和通行证账号已被锁定";

    // Maps a result code to its Chinese message; unmapped codes give the unknown-error text.
    public static String messageForCode(int code) {
        // Every case returns at once, so no label falls through to the next. Java rejects a
        // repeated case constant, so each code maps to exactly one field, though one field may
        // serve several codes. The field is read when the method runs. For example,
        // messageForCode(102221) reaches its own case and returns errorNetworkExceptionZh, the
        // same object as for 102102. A field reassigned to null would make its codes return null.
        switch (code) {
            // The client-side codes start here. 102101 and 102102 are the two network texts, and
            // 102201 to 102210 follow without gaps, each returning a distinct client-side message.
            case 102101:
                return errorNetworkUnavailableZh;
            case 102102:
                return errorNetworkExceptionZh;
            case 102201:
                return errorAutoLoginFailedZh;
            case 102202:
                return errorValidateAppSignZh;
            case 102203:
                return errorInvalidParamsZh;
            case 102204:
                return tokenLoadingTextZh;
            case 102205:
                return errorLoginTypeUnsupportedAltZh;
            case 102206:
                return errorSelectedUserNotCachedZh;
            case 102207:
                return errorSipSelectLoginTypeZh;
            case 102208:
                return errorSendDataSmsZh;
            case 102209:
                return errorAppPasswordMissingZh;
            case 102210:
                return errorSipNonMasterPhoneZh;
            // Codes 102220 to 102223 have separate labels that all return errorNetworkExceptionZh.
            // A new code can join the group by adding another label that returns the same field.
            case 102220:
                return errorNetworkExceptionZh;
            case 102221:
                return errorNetworkExceptionZh;
            case 102222:
                return errorNetworkExceptionZh;
            case 102223:
                return errorNetworkExceptionZh;
            case 102224:
                return errorSdkNotCompatibleZh;
            // 102300 and 102301 return the double-SIM instruction and the login-canceled text, and
            // 102401 to 102403 return the avatar path, avatar missing and avatar read texts in
            // that order.
            case 102300:
                return doubleSimPromptZh;
            case 102301:
                return loginCanceledZh;
            case 102401:
                return errorAvatarPathZh;
            case 102402:
                return errorAvatarMissingZh;
            case 102403:
                return errorAvatarReadZh;
            // The 1031xx cases run from 103101 to 103136 without gaps, then jump to 103140 to
            // 103145. Codes 103137 to 103139 have no case and return errorUnknownZh.
            case 103101:
                return errorAppSignValidationZh;
            case 103102:
                return errorAppSignAuthZh;
            case 103103:
                return errorUsernameNotExistZh;
            case 103104:
                return errorLoginTypeUnsupportedZh;
            case 103105:
                return errorPasswordWrongZh;
            case 103106:
                return errorUsernameWrongZh;
            case 103107:
                return errorRandomExistsZh;
            case 103108:
                return errorSmsCodeWrongZh;
            case 103109:
                return errorSmsCodeExpiredZh;
            case 103110:
                return errorRandomMismatchZh;
            case 103111:
                return errorSystemBusy;
            case 103112:
                return errorRequestZh;
            case 103113:
                return errorTokenValidationZh;
            case 103114:
                return errorKsExpiredZh;
            case 103115:
                return errorKsMissingZh;
            case 103116:
                return errorSqnMismatchZh;
            case 103117:
                return errorMacExceptionZh;
            case 103118:
                return errorUsernameNotExistZh;
            case 103119:
                return errorAppIdMissingZh;
            case 103120:
                return errorClientAuthMissingZh;
            case 103121:
                return errorPassIdMissingZh;
            case 103122:
                return errorBtidMissingZh;
            case 103123:
                return errorRedisInfoMissingZh;
            case 103124:
                return errorKsnafMismatchZh;
            case 103125:
                return errorPhoneFormatZh;
            case 103126:
                return errorPhoneMissingZh;
            case 103127:
                return errorCertificateOldZh;
            case 103128:
                return errorBtidMissingAlt2;
            case 103129:
                return errorBusiTypeInvalidZh;
            case 103130:
                return errorNewPasswordSameZh;
            case 103131:
                return errorPasswordSimpleZh;
            case 103132:
                return errorSystemBusyZh4;
            case 103133:
                return errorSourceIdInvalidMsgZh;
            case 103134:
                return errorSystemBusyAlt;
            case 103135:
                return errorNicknameInvalidZh;
            case 103136:
                return errorUsernameInvalidZh;
            case 103140:
                return errorNicknameSetZh;
            case 103141:
                return errorAvatarSetZh;
            case 103142:
                return errorPhoneBoundZh;
            case 103143:
                return errorNicknameFormatZh;
            case 103144:
                return errorBindConflictZh;
            case 103145:
                return errorOperateTooOftenZh;
            // 103201 to 103213 are consecutive. 103214 to 103264 have no case and fall to the
            // default, and then 103265 and 103266 return the user-exists and password-format
            // texts.
            case 103201:
                return errorSsoDatabaseZh;
            case 103202:
                return errorServerDecryptZh;
            case 103203:
                return errorCachedUserMissing;
            case 103204:
                return errorRandomMissingZh;
            case 103205:
                return errorServerInternalZh;
            case 103206:
                return errorEncryptorZh;
            case 103207:
                return errorRpcSendSmsZh;
            case 103208:
                return errorThirdPartyCallZh;
            case 103209:
                return errorSyncAppPasswordZh;
            case 103210:
                return errorChangePasswordZh;
            case 103211:
                return errorSystemBusyZh;
            case 103212:
                return errorCredentialsWrongZh;
            case 103213:
                return errorOldPasswordZh;
            case 103265:
                return errorUserExistsZh;
            case 103266:
                return errorPasswordFormatZh;
            // The SIP codes run from 103300 to 103313, plus 103399 for the SIP system text.
            // Anything from 103314 to 103398 returns errorUnknownZh.
            case 103300:
                return sipSuccessZh;
            case 103301:
                return errorSipTokenZh;
            case 103302:
                return errorSipUserExistsZh;
            case 103303:
                return errorSipUserNotFoundAppPwdZh;
            case 103304:
                return errorSipUserNotFoundLogoffZh;
            case 103305:
                return errorSipRegisterUsernameZh;
            case 103306:
                return hintSipUsernameAppPwdZh;
            case 103307:
                return hintSipUsernameLogoffZh;
            case 103308:
                return errorSipPhoneIncorrectZh;
            case 103309:
                return errorSipOpertypeEmptyZh;
            case 103310:
                return errorSipSourceIdMissingZh;
            case 103311:
                return errorSourceIdInvalidMsgZh;
            case 103312:
                return errorSipBtidMissingZh;
            case 103313:
                return errorIpKsMissingZh;
            case 103399:
                return errorSipSystemZh;
            // 103400 to 103414 are consecutive. Two of them, 103400 and 103402, return busy texts
            // held in separate fields with the same wording.
            case 103400:
                return errorSystemBusyZh2;
            case 103401:
                return errorEmptySignatureParamZh;
            case 103402:
                return errorSystemBusyZh3;
            case 103403:
                return errorAutoRegisterZh;
            case 103404:
                return errorEncryptFailedZh;
            case 103405:
                return errorDatasmsMsisdnEmptyZh;
            case 103406:
                return errorDatasmsContentEmptyZh;
            case 103407:
                return errorSourceIdRegisteredZh;
            case 103408:
                return errorSourceIdLimitZh;
            case 103409:
                return errorQueryEmptyZh;
            case 103410:
                return errorInvalidMacZh;
            case 103411:
                return errorInvalidQueryZh;
            case 103412:
                return errorInvalidRequestZh;
            case 103413:
                return errorSystemRuntimeZh;
            case 103414:
                return errorParamValidationZh;
            // 103500 to 103509 and 103601 to 103607 are consecutive runs. Anything between 103510
            // and 103600, or from 103608 up to 103800, falls to the default.
            case 103500:
                return errorRegisterLockedZh;
            case 103501:
                return errorChangePwdLockedZh;
            case 103502:
                return errorResetPwdLockedZh;
            case 103503:
                return errorLoginLockedZh;
            case 103504:
                return errorMsisdnBlacklistZh;
            case 103505:
                return errorSmsDailyLimitZh;
            case 103506:
                return errorCodeTooOftenZh;
            case 103507:
                return errorPasswordFiveTimesZh;
            case 103508:
                return errorPasswordFourTimesZh;
            case 103509:
                return errorPasswordThreeTimesZh;
            case 103601:
                return errorDeviceIdMissingZh;
            case 103602:
                return errorServicePassportRestrictedZh;
            case 103603:
                return errorLoginFailedRetryZh;
            case 103604:
                return errorOperationTooFrequentZh;
            case 103605:
                return errorLoginExceptionZh;
            case 103606:
                return errorIpErrorZh;
            case 103607:
                return errorAndPassportLockedZh;
            // The AOI codes are 103801 to 103809 plus 103899 for the unknown AOI text. For
            // example, 103850 has no case and returns the general errorUnknownZh, not the AOI one.
            case 103801:
                return errorAoiTokenPhoneZh;
            case 103802:
                return errorAoiTokenPhoneUnregisteredZh;
            case 103803:
                return errorAoiTokenTimeoutZh;
            case 103804:
                return aoiLoginConfirmedZh;
            case 103805:
                return aoiLoginCanceledZh;
            case 103806:
                return errorAoiSourceIdZh;
            case 103807:
                return aoiUserOfflineZh;
            case 103808:
                return aoiSmsSentZh;
            case 103809:
                return errorAoiSendSmsZh;
            case 103899:
                return errorAoiTokenUnknownZh;
            // 104116 to 104119 have no case and return errorUnknownZh. 104120 to 104122 resume
            // with the header, SMS-length and phone-state texts, and 104199 returns
            // errorOtherHttpMessageZh.
            case 104101:
                return errorInvalidPassIdZh;
            case 104102:
                return errorInvalidPhoneZh;
            case 104103:
                return errorInvalidMailZh;
            case 104104:
                return errorInvalidNicknameZh;
            case 104105:
                return errorInvalidAuthenTypeZh;
            case 104106:
                return errorInvalidEncryptAlgoZh;
            case 104107:
                return errorInvalidSimAuthTypeZh;
            case 104108:
                return errorInvalidTextFormatZh;
            case 104109:
                return errorInvalidOperationTypeZh;
            case 104110:
                return errorTransactionIdZh;
            case 104111:
                return errorInvalidSimResultZh;
            case 104112:
                return errorInvalidUrlZh;
            case 104113:
                return errorInvalidVerifyTypeZh;
            case 104114:
                return errorInvalidResetTypeZh;
            case 104115:
                return errorInvalidTokenFormatZh;
            case 104120:
                return errorInvalidRequestHeaderZh;
            case 104121:
                return errorSimSmsTooLongZh;
            case 104122:
                return errorSimPhoneStateZh;
            case 104199:
                return errorOtherHttpMessageZh;
            case 104201:
                return errorTokenExpiredZh;
            case 104202:
                return errorUserOfflineZh;
            case 104203:
                return errorSimNotSupportedZh;
            case 104204:
                return errorUserAlreadyExistsZh;
            case 104205:
                return errorPasswordProtectionNotSetZh;
            case 104206:
                return errorProtectionQuestionInvalidZh;
            case 104207:
                return errorProtectionQuestionLimitZh;
            case 104208:
                return errorProtectionQuestionMissingZh;
            case 104209:
                return errorPasswordValidationZh;
            case 104210:
                return errorSendConfirmSmsZh;
            case 104211:
                return errorSendConfirmEmailZh;
            case 104212:
                return errorInvalidValidationCodeZh;
            case 104213:
                return errorPasswordFormatAltZh;
            case 104214:
                return errorCustomPasswordValidationZh;
            case 104215:
                return implicitIdmpAccountZh;
            case 104216:
                return notIdmpAccountZh;
            // Reached for any int without a label. For example, messageForCode(104217) or
            // messageForCode(-1) returns errorUnknownZh.
            default:
                return errorUnknownZh;
        }
    }
}
