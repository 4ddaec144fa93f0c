package pay.core;

/**
 * 支付结果回调接口
 */
public interface PayResultCallback {
	/**
	 * 收到支付结果后调用此方法
	 * 
	 * @param result
	 *            执行结果
	 */
	public void onResult(int result);
}
