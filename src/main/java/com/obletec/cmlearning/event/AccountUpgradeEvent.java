package com.obletec.cmlearning.event;

/**
 * 升级到课课通账号事件
 */
public class AccountUpgradeEvent {
}
