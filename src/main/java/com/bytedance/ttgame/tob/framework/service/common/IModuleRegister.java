/*
 * Module contract read by ServiceManager: a class-to-config map plus a list of lifecycle classes.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import java.util.List;
import java.util.Map;

public interface IModuleRegister {

  Map registerServices();

  List getLifecycleServices();
}
