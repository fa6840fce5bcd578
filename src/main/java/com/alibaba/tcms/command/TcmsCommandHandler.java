package com.alibaba.tcms.command;

import android.content.Context;
import android.os.ResultReceiver;

/**
 * command handler ,用于处理命令行，所有需要实现自定义命令行处理器必须实现该接口
 * @param <T>
 */
public interface TcmsCommandHandler<T> {

	/**
	 * <command> <params>
	 * @param paramsStr
	 * @return params object
	 */
	public T parse(String paramsStr);
	
	/**
	 * 初始化操作，如创建相关manager
	 * @param context
	 */
	public void init(Context context);
	
	/**
	 * 处理参数
	 * @param params
	 * @param resultReceiver
	 */
	public void handle(T params, ResultReceiver resultReceiver);
	
	/**
	 * 当前操作是否是异步操作
	 */
	public boolean isAsync();
}
