/*
 * Fills its public fields with device values from the TDataMaster device-info service when
 * constructed. The constructor reflects over the class's fields and reads each field's
 * DeviceAnnotation key. It then fetches a long or a string by that key, depending on the field's
 * declared type. A value is kept only when the returned status is 0 or 1; otherwise long fields
 * get 0 and string fields get the empty string.
 */
package com.valneria.apm.utils;

import com.tdatamaster.tdm.TDataMaster;
import com.tdatamaster.tdm.device.DeviceInfo;

import java.lang.reflect.Field;

public class TDMInfoHelper {
    @DeviceAnnotation("TotalSpace")
    public long mTotalSpace;

    @DeviceAnnotation("AndroidID")
    public String mAndroidId;

    @DeviceAnnotation("DeviceID")
    public String mDeviceId;

    @DeviceAnnotation("MacAddr")
    public String mMacAddr;

    @DeviceAnnotation("QIMEI")
    public String mQIMEI;

    private long getTDMValueLong(String key) {
        DeviceInfo info = TDataMaster.getInstance().getLongDeviceInfo(key);
        long ret = 0;
        if (info.status == 0 || info.status == 1) {
            ret = ((Long) info.value).longValue();
        }
        return ret;
    }

    private String getTDMValueString(String key) {
        DeviceInfo info = TDataMaster.getInstance().getStringDeviceInfo(key);
        String infoValue = "";
        if (info.status == 0 || info.status == 1) {
            infoValue = (String) info.value;
        }
        return infoValue;
    }

    public TDMInfoHelper() {
        mAndroidId = "";
        mDeviceId = "";
        mMacAddr = "";
        mQIMEI = "";

        // getFields returns only public fields, inherited ones included, so an annotated
        // non-public field is never filled.
        Field[] fields = TDMInfoHelper.class.getFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(DeviceAnnotation.class)) {
                DeviceAnnotation annotation = field.getAnnotation(DeviceAnnotation.class);
                String key = annotation.value();
                String name = field.getType().getName();

                try {
                    // Only the primitive type name "long" takes the numeric path; every other
                    // annotated type, Long included, is filled as a string.
                    if ("long".equals(name)) {
                        field.set(this, getTDMValueLong(key));
                        TApmLogger.d(key + "  " + getTDMValueLong(key));
                    } else {
                        field.set(this, getTDMValueString(key));
                        TApmLogger.d(key + "  " + getTDMValueString(key));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    TApmLogger.e(e, "Dynamic set value failed: " + field.getName());
                }
            }
        }
    }
}
