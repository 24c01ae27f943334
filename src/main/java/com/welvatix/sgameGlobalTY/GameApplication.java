/*
 * Records the application-init stage through GameStageUtil, then runs BaseApplication.onCreate.
 */
package com.welvatix.sgameGlobalTY;

import com.welvatix.Utils.GameStageUtil;
import com.tornenor.module_umi.BaseApplication;

public class GameApplication extends BaseApplication
{
	@Override
    public void onCreate() 
	{
		GameStageUtil.RecordApplicationInit(this);
		
		super.onCreate();
	}
}
