/*
 * Sends report events to a TDataMaster SDK that is located at runtime by reflection, trying two
 * class names in turn. The channel is a singleton. The TDataMaster instance and its
 * reportEvent(int, String, Map) method are each looked up once under a lock and cached in static
 * fields. Each report then invokes that method with the fixed id 15014. If the class, its
 * getInstance or the method cannot be found, isValid returns false and reportEvent returns false
 * without throwing.
 */
package com.melvatia.sdk.base.report;

import com.melvatia.sdk.Logger;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * TDM上报通道
 *
 */
public class TdmReportChannel implements ReportChannel {

	public static TdmReportChannel getInstance() {
		return InstanceHolder.get();
	}

	/**
	 * Holder class: the single instance is built when get is first called.
	 */
	public static class InstanceHolder {
		private static TdmReportChannel instance = new TdmReportChannel();

		public static TdmReportChannel get() {
			return instance;
		}
	}

	/**
	 * Tdm实例
	 */
	private static Object instance;
	private static Method reportMethod;

	private Object getTdmInstance() {
		// A failed lookup caches nothing, so each later call searches again.
		if (instance == null) {
			synchronized (this) {
				if (instance == null) {
					Class<?> mClass;
					try {
						// The second package name is tried only if the first class is missing.
						mClass = Class.forName("com.tencent.tdm.TDataMaster");
					} catch (ClassNotFoundException e) {
						Logger.debug("TdmReportChannel:::reportEvent ClassNotFoundException" + ", will try ano, msg:" + e.getMessage());
						try {
							mClass = Class.forName("com.tdatamaster.tdm.TDataMaster");
						} catch (ClassNotFoundException e1) {
							Logger.debug("TdmReportChannel:::reportEvent ANO ClassNotFoundException" + ", msg:" + e1.getMessage());
							return null;
						}
					}

					try {
						Method method = mClass.getMethod("getInstance");
						try {
							// getInstance is invoked as a static method, so the receiver argument
							// is ignored.
							instance = method.invoke(mClass);
						} catch (Exception e) {
							Logger.debug("TdmReportChannel:::reportEvent 1 call method exception:" + e.getMessage());
						}
					} catch (Throwable t) {
						Logger.debug("TdmReportChannel:::reportEvent 1 no such method exception");
					}
				}
			}
		}

		return instance;
	}

	@Override
	public boolean isValid() {
		final boolean valid = getTdmInstance() != null;
		Logger.debug("TdmReportChannel:::checkValid:" + valid);
		return valid;
	}

	/**
	 * 上报事件
	 * 
	 * @param eventName 上报事件名
	 * @param params 聚合的事件参数键值对
	 * @param realTime unuse
	 */
	@Override
	public boolean reportEvent(String eventName, Map<String, String> params, boolean realTime) {
		if (params == null)
			return false;
		Object tdm = getTdmInstance();
		Method method = lookupReportMethod(tdm);
		return invokeReportMethod(tdm, method, eventName, params);
	}

	private boolean invokeReportMethod(Object tdm, Method method, String eventName, Map<String, String> params) {
		if (method != null) {
			try {
				// Failures inside the call arrive wrapped by reflection; they are logged and give
				// false.
				method.invoke(tdm, 15014, eventName, params);
				return true;
			} catch (Throwable t) {
				Logger.debug("TdmReportChannel:::reportEvent call method exception:" + t.getMessage());
			}
		}
		return false;
	}

	private Method lookupReportMethod(Object tdm) {
		if (tdm == null)
			return null;
		if (reportMethod == null) {
			synchronized (this) {
				if (reportMethod == null) {
					Class<?> tdmClass = null;
					try {
						// Resolves the runtime class of the object that getInstance returned,
						// whichever of the two names was found.
						tdmClass = Class.forName(tdm.getClass().getName());
					} catch (ClassNotFoundException e) {
						Logger.debug("TdmReportChannel:::reportEvent ClassNotFoundException" + ", msg:" + e.getMessage());
						return null;
					}
					try {
						// Needs an exact (int, String, Map) signature; if it is absent,
						// reportMethod stays null and each report retries the lookup.
						reportMethod = tdmClass.getMethod("reportEvent", Integer.TYPE, String.class, Map.class);
					} catch (Throwable t) {
						Logger.debug("TdmReportChannel:::reportEvent no such method exception");
					}
				}
			}
		}
		return reportMethod;
	}

	private TdmReportChannel() {
	}
}
