package com.zendarel.sdk.api;

import java.io.Serializable;

/**
 * The payment detail that a PayInfo carries (ReadingBatchBean, ReadingContinuousBean).
 */
public interface IPayBean extends Serializable {
}
