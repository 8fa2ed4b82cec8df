/*
 * Holds values read elsewhere in the app: small integer timings and notification ids, string keys
 * (most equal to their own field names, some in shorter lowercase form), folder names, tag
 * strings, call-status codes and a list of currency codes. The class has no behaviour of its own.
 * Most fields are static final, but several are only static, so any class can reassign them at run
 * time and every other reader then sees the new value.
 */
package com.galrilio.silenteye.Perference;

public class Constants {
    /**
     * Both timings are whole seconds held as int, so converting to milliseconds means multiplying
     * by 1000; for example, 4 becomes 4000. Because these are static final primitives, the
     * compiler inlines them into any class that reads them, and changing one means recompiling
     * those readers.
     */
    public static final int speakNameOrRingAfterSeconds = 4;
    public static final int ringToneTimmingInSeconds = 3;

    public static final String CallDisconnected = "CallDisconnected";
    /**
     * The leading dot makes this a hidden directory on Unix-like file systems such as Android's,
     * so file browsers that skip dotfiles do not list it.
     */
    public static final String folderName = ".SilentEyeFolder";
    public static final String QuoteFolderName = "Quotes";
    public static final String InternetStatusChanged = "InternetStatusChanged";
    public static final String ShouldPutOnSpeakerIfFarFromEar = "ShouldPutOnSpeakerIfFarFromEar";
    public static final String PhoneInMuteBroadcast = "PhoneInMuteBroadcast";
    public static final String WrongPasswordCount = "WrongPasswordCount";
    public static final String PriceFetched = "PriceFetched";
    public static final String DailyQuoteNotificationTime = "DailyQuoteNotificationTime";
    public static final String DailyQuoteNotificationEnable = "DailyQuoteNotificationEnable";
    public static final String OnAddapptrBannerNoFill = "OnAddapptrBannerNoFill";

    /**
     * The array is public, static and not final, so both the reference and its elements can be
     * replaced by any class. Matching against it is a plain comparison with upper-case
     * three-letter ISO 4217 codes.
     */
    public static String[] supportedCurrency = {"INR", "AED", "ALL", "AMD", "ARS", "AUD", "AWG", "BBD", "BDT", "BMD", "BND", "BOB", "BSD", "BWP", "BZD", "CAD", "CHF", "CNY", "COP", "CRC", "CUP", "CZK", "DKK", "DOP", "EGP", "DZD",
            "ETB", "ETB", "EUR", "FJD", "GBP", "GIP", "GHS", "GMD", "GTQ", "GYD", "HKD", "HNL", "HRK", "HTG", "HUF", "IDR", "ILS", "JMD", "KES", "KGS", "KHR", "KYD", "KZT", "LAK", "LBP", "LKR", "LRD", "LSL", "MAD", "MDL", "MKD", "MMK", "MNT", "MOP", "MUR", "MVR", "MWK", "MXN", "MYR", "NAD", "NGN", "NIO", "NOK", "NPR", "NZD", "PEN", "PGK", "PHP", "PKR", "QAR", "RUB", "SAR", "SCR", "SEK", "SGD", "SLL", "SOS", "SSP", "SVC", "SZL", "THB", "TTD", "TZS", "USD", "UYU", "UZS", "YER", "ZAR"};

    public static final String IsPreferenceInIt = "IsPreferenceInIt";

    public static final int IMAGE_SYNC_HOUR = -5;
    public static final String IMG_MAIN = "imgkey";
    public static final String IMG_THUMBNAIL = "imgthumb";
    /**
     * Notification ids 9 and 10 (BatteryNotificationId) differ. Android replaces a posted
     * notification only when the id matches, so these two can be shown side by side.
     */
    public static final int onGoingCallNotificationId = 9;
    /**
     * Not final, and it starts at -1, which is below every valid list index (0 and up).
     */
    public static int CUSTOM_POSITION = -1;
    public static final String APP_OPEN_COUNT = "count_app";
    public static final String APP_INIT = "app_init";
    public static final String APPLIED_THEME_TYPE = "applied_theme_type";
    public static final String APPLIED_THEME_NAME = "applied_theme_name";

    public static final String CUSTOM_THEME = "custom";
    public static final String IS_WELCOME_SCREEN_SHOWED = "welcome_screen";
    public static final String THEME_TYPE = "theme_type";
    public static final String THEME_KEY = "theme";
    public static final String DEFAULT_THEME_KEY = "default_theme";
    public static final String ALL_THEMES_KEY = "themeskey";
    public static final String IMG_MAIN_URL = "IMG_MAIN_URL";
    public static final String ENABLE_BOLO = "enable_bolo";

    public static final String PuchaseProNotification = "purchase_notification";

    public static final String VOCIE_RECOGITION = "voice_recog";
    public static final String LED_FLASH = "led_flash";
    public static final String TRANSLUCENT_ACTIVITY_MSG = "translucent_activity_msg";
    public static final String compressKey = "COMPRESS_KEY_PLACEHOLDER";
    public static final String uploadImageFolderName = "upload";
    /**
     * These two, like UPDATE_CANCEL, are static but not final, so they are not compile-time
     * constants: readers fetch the current field value at run time rather than an inlined copy.
     */
    public static String PUT_CALL_ON_UMUTE_TASK = "PUT_CALL_ON_UMUTE_TASK";
    public static String PUT_CALL_ON_SPEAKER_TASK = "PUT_CALL_ON_SPEAKER_TASK";
    public static final String CALLER_NAME = "caller_name_should_speak";
    public static final String CALL_RECORDER = "call_recorder";

    public static final String UnSuccesfullLoginCount = "UnSuccesfullLoginCount";
    public static final String lastSuccesfullLogin = "LastSuccesfullLogin";
    public static final String EmailNotifcationEnable = "EmailNotifcationEnable";
    public static final String EmailAddress = "EmailAddress";
    public static final String numberOfAttemptsPreference = "number_of_attempts_preference";
    public static final String ACTION_UNINSTALL_RESULT = "ACTION_UNINSTALL_RESULT";

    public static final int BatteryNotificationId = 10;
    public static final String shouldShowChargingNotificationAndAlert = "shouldShowChargingNotificationAndAlert";
    public static final String enableSilentEye = "enableSilentEye";
    public static final String privacyPolicy = "https://www.app-maker.example/PrivacyPolicy.html";
    public static String UPDATE_CANCEL ="update_cancel";
    public static final int Speech_Recognizer_Not_Avilable = 1404;
    /**
     * Each of the seven tag strings is distinct, so an equals check or switch on a tag can tell
     * the actions apart.
     */
    public static final String acceptTag = "acceptTag";
    public static final String declineTag = "declineTag";
    public static final String autoReplyTag = "autoReply";
    public static final String blockTag = "blockTag";
    public static final String muteTag = "muteTag";
    public static final String whoTag = "whoTag";
    public static final String speakerTag = "speakerTag";

    /**
     * The three call statuses are distinct ints 0, 1 and 2, so they can serve as switch cases or
     * as indexes into a three-element array.
     */
    public static final int CallStatusRinging = 0;
    public static final int CallStatusChooseSim = 1;
    public static final int CallStatusOngoing = 2;


}
