/*
 * Classifies the device the app runs on by matching the build's model, SDK level, release string,
 * brand and build user against a fixed set of known hardware profiles. InitDetectDeviceInfo must
 * run before the static fields are read; until then the download path is null and the device type
 * is Unknow. The result is kept in static fields that any caller can read after that single call.
 */
package cn.priladex.avd;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.File;

public class RongShiDetectDeviceInfo {
    public static final String TAG = "RongShiDetectDeviceInfo";
    /**
     * Absolute path of the app-specific external Downloads directory, filled by
     * InitDetectDeviceInfo.
     */
    public static String strAppExternalFilesDwonloadDir;
    /**
     * After InitDetectDeviceInfo has run, this is never Unknow, because the final else assigns
     * Generical.
     */
    public static enHardwareDeviceType m_enHardwareDeviceType = enHardwareDeviceType.enHardwareDeviceType_Unknow;
    public enum enHardwareDeviceType{
        enHardwareDeviceType_Unknow,
        enHardwareDeviceType_Generical,
        enHardwareDeviceType_Mingri_UT12_His3798,

        enHardwareDeviceType_WellDo_HD8,
        enHardwareDeviceType_VHD_C4Pro,
        enHardwareDeviceType_VHD_C4Z,

        enHardwareDeviceType_Mingri_UT30,

        enHardwareDeviceType_KETIAN_RK3399,
    }

    /**
     * getExternalFilesDir was added in API level 8, which is why the method is marked for that
     * level.
     */
    @TargetApi(8)
    public static void InitDetectDeviceInfo(@NonNull Context context) {

        // Uses the application context, so the download path does not depend on which component
        // passed the context.
        // The directory is null while shared storage is unavailable; the download path then stays null.
        File downloadDir = context.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        strAppExternalFilesDwonloadDir = downloadDir == null ? null : downloadDir.getAbsolutePath();
        String modelString = Build.MODEL;
        int intSdkVersion = Build.VERSION.SDK_INT;
        String str6ReleaseVersion = Build.VERSION.RELEASE;
        String strProduceVendor = Build.BRAND;
        String strDeviceBuildBy = Build.USER;
        // Branches are tested top to bottom and the first full match wins; all five properties
        // must match. Model, brand and build user are prefix tests, while the release is a prefix
        // test only here and an exact comparison in the other branches. For example, model
        // "Hi3798MV200X", SDK 24, release "7.0.1", brand "HiSTBAndroidV6" and user "Data01" still
        // select Mingri_UT12_His3798.
        if(modelString.startsWith("Hi3798MV200") && intSdkVersion == 24
                && str6ReleaseVersion.startsWith("7.0")
                && strProduceVendor.startsWith("HiSTBAndroidV6")
                && (strDeviceBuildBy.startsWith("mingri") || strDeviceBuildBy.startsWith("Data") ) )
        {
            // model:Hi3798MV200
            // sdk:24
            // version:7.0
            // Vendor:HiSTBAndroidV6
            // build:mingri     build:Data
            m_enHardwareDeviceType = enHardwareDeviceType.enHardwareDeviceType_Mingri_UT12_His3798;
        }
        else if(modelString.startsWith("YH") && intSdkVersion == 22
                && str6ReleaseVersion.equals("5.1.1")
                && strProduceVendor.startsWith("TVPRO")
                && strDeviceBuildBy.startsWith("rd008") ){
            // model:YH
            // sdk:22
            // version:5.1.1
            // Vendor:TVPRO
            // build:rd008
            m_enHardwareDeviceType = enHardwareDeviceType.enHardwareDeviceType_WellDo_HD8;
        }
        else if(modelString.startsWith("c4pro") && intSdkVersion == 23
                && str6ReleaseVersion.equals("6.0")
                && strProduceVendor.startsWith("alps")
                && strDeviceBuildBy.startsWith("root") ){
            // model:c4pro
            // sdk:23
            // version:6.0
            // Vendor:alps
            // build:root
            m_enHardwareDeviceType = enHardwareDeviceType.enHardwareDeviceType_VHD_C4Pro;
        }
        else if(modelString.startsWith("UT30") && intSdkVersion == 25
                && str6ReleaseVersion.equals("7.1.1")
                && strProduceVendor.startsWith("Android")
                && strDeviceBuildBy.startsWith("Data") ){
            //model:UT30
            // sdk:25
            // version:7.1.1
            // Vendor:Android
            // build:Data
            m_enHardwareDeviceType = enHardwareDeviceType.enHardwareDeviceType_Mingri_UT30;
        }
        else if(modelString.startsWith("rk3399") && intSdkVersion == 25
                && str6ReleaseVersion.equals("7.1.2")
                && strProduceVendor.startsWith("Android")
                && strDeviceBuildBy.startsWith("rockchip") ){
            // model:rk3399
            // sdk:25
            // version:7.1.2
            // Vendor:Android
            // build:rockchip
            m_enHardwareDeviceType = enHardwareDeviceType.enHardwareDeviceType_KETIAN_RK3399;
        }
        else{
            // Any device that matches none of the profiles, including a known model on a different
            // SDK or release, falls back to Generical.
            m_enHardwareDeviceType = enHardwareDeviceType.enHardwareDeviceType_Generical;
        }
    }

}
