/*
 * Collects report parameters for one event in a concurrent map and passes them to its
 * ReportChannel, together with the item's name and real-time flag. Callers fill parameters with
 * putParam or appendParam and then call send, which reports first and only then logs the
 * parameters as chunked debug lines.
 */
package com.melvatia.sdk.base.report;

import com.melvatia.sdk.IReportEvent;
import com.melvatia.sdk.SdkConfig;
import com.melvatia.sdk.Logger;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 上报事件实例，一次上报聚合了多个Param键值对
 *
 */
class ReportEvent extends NetworkInfo2 {
	/** 上报参数键值对集合 */
	protected Map<String, String> params = new ConcurrentHashMap<String, String>();
	/** 上报事件信息 */
	protected ReportItem item;
	/** 上报渠道 */
	protected ReportChannel channel;
	
	/**
	 * 上报事件实例构造函数。
	 * 
	 * @param item 上报事件
	 * @param channel 上报渠道，参考：{@link ReportChannel}
	 */
	public ReportEvent(ReportItem item, ReportChannel channel)
	{
		this.item = item;
		this.channel = channel;
	}

	@Override
	public String getName() {
		return this.item.getName();
	}
	
	/**
	 * Returns this event so calls can be chained; ConcurrentHashMap throws NullPointerException
	 * for a null key or value.
	 */
	@Override
	public IReportEvent putParam(String key, String value) 
	{
		/** 实际上是将key-value作为一对参数放到params集合中 */
		this.params.put(key, value);
		return this;
	}

	@Override
	public String toJson() 
	{
		String jparams = new JSONObject(this.params).toString();
		return (jparams != null ? jparams : "");
	}

	/**
	 * 打印上报事件的日志（debug模式下可见），使用一条固定格式的日志信息打印参数key-value键值对
	 */
	@Override
	public void printLog() {
		// Nothing is built or printed when Logger's level is 0 or less.
		if (Logger.getLevel() <= 0)
			return;
		
		final int LOG_LEN = 800;
		StringBuilder sb = new StringBuilder();
		sb.append("[").append(SdkConfig.TAG).append("]");
		sb.append(", ").append(channel.getClass().getSimpleName()).append(":::");
		sb.append("print report event:[").append(item.getName()).append("] -> ");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String entryLog = entry.getKey() + ":[" + entry.getValue() + "];";
			// Flushes before an entry would push the line past 800 characters: at 790 characters,
			// a 20-character entry first flushes the line, then starts a new line without the
			// header. An entry longer than 800 characters is still logged whole.
			if (sb.length() + entryLog.length() > LOG_LEN) {
				Logger.debug(sb.toString());
				sb.delete(0, sb.length());
			}
			sb.append(entryLog);
		}
		Logger.debug(sb.toString());
	}

	/**
	 * 发送上报事件，调用{@link ReportChannel}的reportEvent上报并打印日志
	 */
	@Override
	public void send() 
	{
		try {
			// Any Throwable from the channel is swallowed, and printLog is then skipped; the
			// channel's boolean result is not checked.
			channel.reportEvent(item.getName(), params, item.isRealTime());
			printLog();
		} catch (Throwable t) {}
	}
	
	/** 返回一个只读的上报参数集合*/
	public Map<String, String> getParams() 
	{
		return Collections.unmodifiableMap(params);
	}

	/**
	 * 添加一个value到字符串param的value中，支持链式调用。
	 * 
	 */
	@Override
	public IReportEvent appendParam(String param, String value, String split)
	{
		// An existing value is joined as old + split + value, so "a" with split "," and value "b"
		// gives "a,b"; a missing key just gets value.
		if (this.params.containsKey(param))
			this.addParam(param, this.params.get(param) + split + value);
		else
			this.addParam(param, value);

		return this;
	}

}
