/*
 * Carries a command code with two integer arguments, a string and a byte payload.
 */
package com.elriren.apollo;

public class EventMsg
{
	public static final int CMD_WARM=1;   //预热SDK
	public static final int CMD_BIND=2;   //绑定用户
	public static final int CMD_INIT_CM=0xFF;
	public static final int CMD_INIT_MTK=0x21;//初始化MTK

	public int cmd;
	public int arg1;
	public int arg2;
    public String strarg;
	/**
	 * The constructor does not set this, so it stays null until assigned directly.
	 */
	public byte[] data;

	public EventMsg(int in_cmd, int in_arg1, int in_arg2, String in_strarg)
	{
		cmd = in_cmd;
		arg1 = in_arg1;
		arg2 = in_arg2;
        strarg = in_strarg;
	}
}
