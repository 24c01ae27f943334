/*
 * Reads device CPU, GPU and battery temperatures in degrees Celsius through one shared instance
 * from getInstance. Start must run first: it scans the thermal zones under /sys/class/thermal for
 * a zone whose type matches a known CPU or GPU name and whose temp file already gives a positive
 * reading, and falls back to a fixed list of CPU paths when no CPU zone matches. The chosen files
 * and the invalid flags are the state the getters read on every call, and Stop clears them so the
 * next Start searches again. Raw readings pass through formatTemperature, which guesses the unit,
 * while battery temperature comes from the sticky battery broadcast instead.
 */
package com.welvatix.Common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.ArrayMap;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class HOKTemperature {

    private static HOKTemperature instance;
    private final String TAG = "HOK_JAVA:HOKTemperature ";

    /**
     * Stays true until a CPU file has given a positive reading; while true, getCpuTemperature
     * returns -1 without opening any file.
     */
    private boolean cpuDataInvalid = true;
    private File cpuTempFile = null;
    /**
     * Compared by exact, case-sensitive equality with the first line of each zone's type file;
     * list order sets no priority, since zones are tried in directory listing order.
     */
    private final List<String> cpuTypes = CollectionsKt.listOf("cpu0-gold-usr", "cpu-thermal", "cpu0-thermal", "cpu-0-0-usr",
            "cpuss-0-usr", "cpu_therm", "cpuss-0");

    private boolean gpuDataInvalid = true;
    private File gpuTempFile = null;
    private final List<String> gpuTypes = CollectionsKt.listOf("gpu0-usr", "gpu-thermal", "gpu", "gpu-usr", "gpuss-0-usr", "gpuss-0");

    private boolean isStart = false;
    /**
     * Counts the CPU and GPU files found since the last Stop; the zone scan stops once it reaches
     * 2, and only Stop resets it.
     */
    private int findCount;

    // 在 thermal_zone 中找不到 CPU 温度文件时尝试的备用路径
    private final List<String> cpuOtherPaths = CollectionsKt.listOf(
            "/sys/kernel/debug/tegra_thermal/temp_tj", "/sys/devices/platform/s5p-tmu/curr_temp",
            "/sys/devices/platform/s5p-tmu/temperature", "/sys/devices/platform/coretemp.0/temp2_input",
            "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
            "/sys/devices/virtual/thermal/thermal_zone7/temp", "/sys/devices/virtual/thermal/thermal_zone1/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp", "/sys/devices/virtual/hwmon/hwmon2/temp1_input",
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp", "/sys/devices/system/cpu/cpufreq/cput_attributes/cur_temp",
            "/sys/devices/w1 bus master/w1_master_attempts", "/sys/class/hwmon/hwmonX/temp1_input",
            "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp", "/sys/class/i2c-adapter/i2c-4/4-004c/temperature",
            "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature", "/sys/devices/platform/tegra_tmon/temp1_input",
            "/sys/class/hwmon/hwmon0/device/temp1_input", "/proc/acpi/thermal_zone/THRM/temperature",
            "/proc/acpi/thermal_zone/THM0/temperature", "/sys/class/hwmon/hwmon0/temp1_input",
            "/sys/class/hwmon/hwmon1/temp1_input", "/sys/devices/platform/coretemp.0/temp1_input",
            "/sys/htc/cpu_temp", "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/ext_temperature",
            "sys/devices/platform/tegra-tsensor/tsensor_temperature");

    /**
     * Claims a zone's temp file for the CPU or GPU when its type matches and its current reading
     * converts to above 0. Once a side is found its flag turns off further checks for that side,
     * so the first matching zone in listing order wins.
     */
    private void findTemperatureFile() {
        File thermalDir = new File("/sys/class/thermal/");
        // listFiles returns null when the directory cannot be listed; then nothing is found and
        // the fallback CPU paths are not tried either.
        File[] zoneDirs = thermalDir.listFiles(new HOKTemperatureFilter());
        if (zoneDirs != null) {
            for (File zoneDir : zoneDirs) {
                // A zone whose type file cannot be read is logged and skipped, and the loop moves
                // on to the next zone.
                try (FileReader fileReader = new FileReader(zoneDir.getAbsolutePath() + "/type");
                     BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                    String zoneType = bufferedReader.readLine();
                    if (!StringsKt.isBlank(zoneType)) {
                        if (cpuDataInvalid && typeMatch(zoneType, cpuTypes)) {
                            try (FileReader cpuFileReader = new FileReader(zoneDir.getAbsolutePath() + "/temp");
                                 BufferedReader cpuBufferedReader = new BufferedReader(cpuFileReader)) {
                                String cpuReading = cpuBufferedReader.readLine();
                                if (!StringsKt.isBlank(cpuReading)
                                        && formatTemperature(Double.parseDouble(cpuReading)) > 0.0) {
                                    cpuDataInvalid = false;
                                    cpuTempFile = new File(zoneDir.getAbsolutePath() + "/temp");
                                    findCount++;
                                    // CPU 和 GPU 文件都已找到，停止搜索
                                    if (findCount == 2) {
                                        // This break leaves the zone loop, so the GPU check below
                                        // is skipped for this zone; both files are already found
                                        // at that point.
                                        break;
                                    }
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "Error reading cpu file: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        if (gpuDataInvalid && typeMatch(zoneType, gpuTypes)) {
                            try (FileReader gpuFileReader = new FileReader(zoneDir.getAbsolutePath() + "/temp");
                                 BufferedReader gpuBufferedReader = new BufferedReader(gpuFileReader)) {
                                String gpuReading = gpuBufferedReader.readLine();
                                if (!StringsKt.isBlank(gpuReading)
                                        && formatTemperature(Double.parseDouble(gpuReading)) > 0.0) {
                                    gpuDataInvalid = false;
                                    gpuTempFile = new File(zoneDir.getAbsolutePath() + "/temp");
                                    findCount++;
                                    if (findCount == 2) {
                                        break;
                                    }
                                }
                            } catch (IOException e) {
                                Log.e(TAG, "Error reading gpu file: " + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error reading search file: " + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Only the CPU has a fallback search; when no GPU zone matched, gpuTempFile stays
            // null.
            if (cpuTempFile != null) {
                Log.e(TAG, "CPU file: " + cpuTempFile.getAbsolutePath());
            } else {
                Log.e(TAG, "CPU file Failed, try other file ");
                findTemperatureFileOther();
                if (cpuTempFile != null) {
                    Log.e(TAG, "CPU Other file: " + cpuTempFile.getAbsolutePath());
                }
            }
            if (gpuTempFile != null) {
                Log.e(TAG, "GPU file: " + gpuTempFile.getAbsolutePath());
            }
            return;
        }
        Log.e(TAG, "thermalFile\u00b7init failed");
    }

    /**
     * Tries the fixed paths in list order and keeps the first whose reading converts above 0; a
     * path that cannot be opened is logged and the next one is tried.
     */
    private void findTemperatureFileOther() {
        if (cpuDataInvalid) {
            for (String path : cpuOtherPaths) {
                try (FileReader fileReader = new FileReader(path);
                     BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                    String readLine = bufferedReader.readLine();
                    if (!StringsKt.isBlank(readLine) && formatTemperature(Double.parseDouble(readLine)) > 0.0) {
                        cpuDataInvalid = false;
                        cpuTempFile = new File(path);
                        findCount++;
                        return;
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Error reading other cpu file: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Guesses the unit of a raw sensor value and returns Celsius, or -1 when no scaling lands in
     * the -30 to 250 window. Values already in that window are taken as Celsius, so 45 stays 45.
     */
    private double formatTemperature(double rawValue) {
        // Negative raw values are rejected outright, even ones the -30 lower bound would accept.
        if (rawValue < 0.0d) {
            return -1.0d;
        }
//        一般情况下返回的是 MilliCelsius（千分之一摄氏度），因此转化为正常温度（Celsius）单位需要除以 1000
        if (isTemperatureValid(rawValue)) {
            return rawValue;
        }
        double celsiusFromMilli = rawValue / 1000.0d;
        // A NaN input gets past the earlier checks because every comparison with NaN is false; it
        // is caught here and mapped to -1.
        if (Double.isNaN(celsiusFromMilli)) {
            return -1.0d;
        }
//        对于部分设备需要除以 10
        double celsiusFromDeci = rawValue / 10.0d;
        // Tenths are tried before thousandths, so a raw value above 250 and up to 2500 is divided
        // by 10: 450 gives 45.0 and 2500 gives 250.0. Above 2500 the millidegree branch applies:
        // 42000 gives 42.0 and 3000 gives 3.0.
        if (rawValue > 100.0d && isTemperatureValid(celsiusFromDeci)) {
            return celsiusFromDeci;
        }
        if (isTemperatureValid(celsiusFromMilli)) {
            return celsiusFromMilli;
        }
        return -1.0d;
    }

    private boolean isTemperatureValid(double celsius) {
        // Both bounds are inclusive.
        return -30.0d <= celsius && celsius <= 250.0d;
    }

    /**
     * Keeps only entries whose name begins with thermal_zone, compared case-sensitively; a null
     * file is rejected.
     */
    public static final class HOKTemperatureFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            if (file != null) {
                return StringsKt.startsWith(file.getName(), "thermal_zone", false);
            }
            return false;
        }
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on later calls.
     */
    public static HOKTemperature getInstance() {
        if (instance == null) {
            instance = new HOKTemperature();
        }
        return instance;
    }

    /**
     * Exact equality only, so a type that differs in case or has extra spaces does not match.
     */
    private boolean typeMatch(String type, List<String> types) {
        for (String candidate : types) {
            if (candidate.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh map on each call with keys cpu, gpu and battery, reading every value now; cpu
     * and gpu hold -1 when unavailable, and battery holds 0 when no battery intent is returned.
     */
    public ArrayMap<String, Double> GetOnceData() {
        ArrayMap<String, Double> arrayMap = new ArrayMap<>();
        arrayMap.put("cpu", Double.valueOf(getCpuTemperature()));
        arrayMap.put("gpu", Double.valueOf(getGpuTemperature()));
        arrayMap.put("battery", Double.valueOf(getBatteryTemperature()));
        return arrayMap;
    }

    public boolean IsStart() {
        return isStart;
    }

    /**
     * Runs the search, then checks that each chosen file still exists and marks that side invalid
     * if it does not. isStart becomes true even when neither file was found, so IsStart only
     * reports that Start has run.
     */
    public void Start() {
        long uptimeMillis = SystemClock.uptimeMillis();
        findTemperatureFile();
        File cpuFile = cpuTempFile;
        if (cpuFile == null || !cpuFile.exists()) {
            cpuDataInvalid = true;
        }
        File gpuFile = gpuTempFile;
        if (gpuFile == null || !gpuFile.exists()) {
            gpuDataInvalid = true;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("find cpu temp file ");
        File foundCpuFile = cpuTempFile;
        File gpuAbsoluteFile = null;
        sb.append(foundCpuFile != null ? foundCpuFile.getAbsoluteFile() : null);
        sb.append(", ");
        sb.append(cpuDataInvalid);
        sb.append(", ");
        File foundGpuFile = gpuTempFile;
        if (foundGpuFile != null) {
            gpuAbsoluteFile = foundGpuFile.getAbsoluteFile();
        }
        sb.append(gpuAbsoluteFile);
        sb.append(", ");
        sb.append(gpuDataInvalid);
        sb.append(", cost ");
        sb.append(SystemClock.uptimeMillis() - uptimeMillis);
        isStart = true;
    }

    /**
     * Resets every piece of search state, so the next Start searches from scratch.
     */
    public void Stop() {
        cpuTempFile = null;
        gpuTempFile = null;
        cpuDataInvalid = true;
        gpuDataInvalid = true;
        findCount = 0;
        isStart = false;
    }

    /**
     * Passing a null receiver to registerReceiver registers nothing and returns the last sticky
     * BATTERY_CHANGED intent. Its temperature extra is in tenths of a degree, so 325 becomes 32.5;
     * with no context or no intent the result is 0.0.
     */
    public double getBatteryTemperature() {
        Intent intent;
        IntentFilter intentFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
        // Requires UnityPlayer.currentActivity to be set; only the application context is
        // null-checked.
        Context applicationContext = UnityPlayer.currentActivity.getApplicationContext();
        if (applicationContext != null) {
            intent = applicationContext.registerReceiver(null, intentFilter);
        } else {
            intent = null;
        }
        return (intent != null ? intent.getIntExtra("temperature", 0) : 0) / 10.0d;
    }

    /**
     * Reads the chosen file afresh on every call, so each result is the current value. Returns -1
     * when no CPU file was found, when the line is blank, when the converted value is not above 0,
     * or when reading fails.
     */
    public double getCpuTemperature() {
        if (!cpuDataInvalid) {
            try (FileReader fileReader = new FileReader(cpuTempFile);
                 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                String readLine = bufferedReader.readLine();
                if (!StringsKt.isBlank(readLine)) {
                    double temperature = formatTemperature(Double.parseDouble(readLine));
                    if (temperature > 0.0d) {
                        return temperature;
                    }
                }
                return -1.0d;
            } catch (IOException e) {
                Log.e(TAG, "Error getCpuTemperature: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return -1.0d;
    }

    /**
     * Same flow as getCpuTemperature, applied to the GPU file and its flag.
     */
    public double getGpuTemperature() {
        if (!gpuDataInvalid) {
            try (FileReader fileReader = new FileReader(gpuTempFile);
                 BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                String readLine = bufferedReader.readLine();
                if (!StringsKt.isBlank(readLine)) {
                    double temperature = formatTemperature(Double.parseDouble(readLine));
                    if (temperature > 0.0d) {
                        return temperature;
                    }
                }
                return -1.0d;
            } catch (IOException e) {
                Log.e(TAG, "Error getGpuTemperature: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return -1.0d;
    }
}
