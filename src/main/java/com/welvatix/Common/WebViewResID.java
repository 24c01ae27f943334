/*
 * Resolves resource IDs by name at runtime and stores them in static int fields for later lookup.
 * init takes the package name and Resources from the given Context and passes each name and
 * resource type (layout, id, drawable, string) to loadIdentifierResource from ResID. Until init
 * runs, every field holds Java's default 0, so init must be called before any field is read.
 */
package com.welvatix.Common;

import android.content.Context;
import android.content.res.Resources;

import com.welvatix.Utils.LogWriter;

public class WebViewResID extends ResID {

    /**
     * init overwrites every field on each call, so calling it again with a Context from the same
     * package yields the same values.
     */
    public static void init(Context context) {
        // The package name chooses which package's resources are searched, so it must be the
        // package that ships these layouts and strings.
        String packName = context.getPackageName();
        Resources res = context.getResources();
        // The package name and the license layout ID are logged, so a failed lookup can be seen in
        // the log.
        LogWriter.writeLog("webviewres "+packName);
        // Both lookups use the name "license", one of type layout and one of type id, so the two
        // fields hold separate IDs of different types.
        LicenseDialogLayout = loadIdentifierResource(res,"license","layout",packName);
        LogWriter.writeLog("webviewres LicenseDialogLayout="+LicenseDialogLayout);
        LicenseDialogNoBtn = loadIdentifierResource(res,"no","id",packName);
        LicenseDialogYesBtn = loadIdentifierResource(res,"yes","id",packName);
        LicenseDialogTitle = loadIdentifierResource(res,"title","id",packName);
        LicenseDialogprivacy = loadIdentifierResource(res,"privacy","id",packName);
        LicenseDialogchildText = loadIdentifierResource(res,"childText","id",packName);
        LicenseDialogSDKText = loadIdentifierResource(res,"sdkText","id",packName);
        LicenseDialoglicense = loadIdentifierResource(res,"license","id",packName);
        // The permission layout and the view IDs after it follow the same name-and-type pattern; a
        // misspelled name only affects its own field.
        permissionsDialogLayout = loadIdentifierResource(res,"permissions","layout",packName);
        permissionsDialogbutton = loadIdentifierResource(res,"button","id",packName);
        permissionsDialogweb = loadIdentifierResource(res,"web","id",packName);
        permissionsDialogwebView = loadIdentifierResource(res,"webView","id",packName);
        permissionsDialogwebback = loadIdentifierResource(res,"back","id",packName);
        // These seven lookups use the drawable type, so the names must match image resources, not
        // view IDs.
        permission_location = loadIdentifierResource(res,"permission_location","drawable",packName);
        permission_device = loadIdentifierResource(res,"permission_device","drawable",packName);
        permission_file = loadIdentifierResource(res,"permission_file","drawable",packName);
        permission_calendar = loadIdentifierResource(res,"permission_calendar","drawable",packName);
        permission_sms = loadIdentifierResource(res,"permission_sms","drawable",packName);
        permission_record = loadIdentifierResource(res,"permission_record","drawable",packName);
        permission_camera = loadIdentifierResource(res,"permission_camera","drawable",packName);
        // Short names such as items, icon and name are looked up as view IDs in this package's
        // resources.
        items = loadIdentifierResource(res,"items","id",packName);
        icon = loadIdentifierResource(res,"icon","id",packName);
        description = loadIdentifierResource(res,"description","id",packName);
        name = loadIdentifierResource(res,"name","id",packName);
        glow = loadIdentifierResource(res,"glow","id",packName);
        // The video layout and its view ID come from separate names and types: "videoview" as a
        // layout and "videoView" as an id.
        videoview_layout = loadIdentifierResource(res,"videoview","layout",packName);
        videoView_id = loadIdentifierResource(res,"videoView","id",packName);

        // The string lookups use resource names exactly as spelled here, "Permmsion_" included, so
        // the resource files must spell them the same way.
        Permmsion_Locating_Name = loadIdentifierResource(res,"Permmsion_Locating_Name","string",packName);
        Permmsion_Locating_Desc = loadIdentifierResource(res,"Permmsion_Locating_Desc","string",packName);

        Permmsion_SaveFile_Name = loadIdentifierResource(res,"Permmsion_SaveFile_Name","string",packName);
        Permmsion_SaveFile_Desc = loadIdentifierResource(res,"Permmsion_SaveFile_Desc","string",packName);

        Permmsion_calendar_Name = loadIdentifierResource(res,"Permmsion_calendar_Name","string",packName);
        Permmsion_calendar_Desc = loadIdentifierResource(res,"Permmsion_calendar_Desc","string",packName);

        Permmsion_Mic_Name = loadIdentifierResource(res,"Permmsion_Mic_Name","string",packName);
        Permmsion_Mic_Desc = loadIdentifierResource(res,"Permmsion_Mic_Desc","string",packName);

        Permmsion_Camera_Name = loadIdentifierResource(res,"Permmsion_Camera_Name","string",packName);
        Permmsion_Camera_Desc = loadIdentifierResource(res,"Permmsion_Camera_Desc","string",packName);

        // Game Activity UI
        Progress_Game_Activity = loadIdentifierResource(res, "game_activity", "layout", packName);
        // The game_activity layout's result goes into Progress_Game_Activity, alongside the two
        // progress view IDs looked up here.
        Progress_Bar_Text = loadIdentifierResource(res, "progress_bar_text", "id", packName);
        Progress_Bar = loadIdentifierResource(res, "progress_bar", "id", packName);
    }

    /**
     * These fields are public and mutable, and nothing here stops other code from writing them
     * after init.
     */
    public static int LicenseDialogLayout;
    public static int LicenseDialogNoBtn;
    public static int LicenseDialogYesBtn;
    public static int LicenseDialogTitle;
    public static int LicenseDialogprivacy;
    public static int LicenseDialogchildText;
    public static int LicenseDialogSDKText;
    public static int LicenseDialoglicense;
    public static int permissionsDialogLayout;
    public static int permissionsDialogbutton;
    public static int permissionsDialogweb;
    public static int permissionsDialogwebView;
    public static int permissionsDialogwebback;
    public static int permission_location;
    public static int permission_device;
    public static int permission_file;
    public static int permission_calendar;
    public static int permission_sms;
    public static int permission_record;
    public static int permission_camera;
    public static int items;
    public static int icon;
    public static int description;
    public static int name;
    public static int glow;
    public static int videoview_layout;
    public static int videoView_id;

    public static int Permmsion_Locating_Name;
    public static int Permmsion_Locating_Desc;

    public static int Permmsion_SaveFile_Name;
    public static int Permmsion_SaveFile_Desc;

    public static int Permmsion_calendar_Name;
    public static int Permmsion_calendar_Desc;

    public static int Permmsion_Mic_Name;
    public static int Permmsion_Mic_Desc;

    public static int Permmsion_Camera_Name;
    public static int Permmsion_Camera_Desc;

    // Game Activity UI
    public static int Progress_Game_Activity;
    public static int Progress_Bar_Text;
    public static int Progress_Bar;
}
