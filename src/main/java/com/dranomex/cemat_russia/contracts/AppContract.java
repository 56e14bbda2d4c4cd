package com.dranomex.cemat_russia.contracts;

/**
 * Данный класс используется для хранения констант приложения, а также настроек по умолчанию.
 */
public class AppContract {

    /**
     * Данный класс используется для хранения названий параметров SharedPreferences
     */
    public static abstract class AppSharedPreferences {
        /**
         * Ключ self-generated push токена
         */
        public static final String LOCAL_PUSH_TOKEN = "local_push_token";
        /**
         * Ключ php push токена
         */
        public static final String SERVER_PUSH_TOKEN = "push_token";
        /**
         * Ключ имени SharedPreferences с настройками приложения
         */
        public static final String PREFERENCES_NAME = "settings";
        /**
         * Ключ флага первого запуска
         */
        public static final String FIRST_RUN = "first_run";
        /**
         * Ключ индекса текущего языка локализации
         */
        public static final String LANGUAGE_INDEX = "languageIndex";
        /**
         * Ключ имени хоста, с которого идёт синхронизация данных
         */
        public static final String API_HOST_NAME = "api_host";
        /**
         * Ключ флага, что запрос статуса уже был выполнен
         */
        public static final String IS_ASKED_FOR_STATUS = "is_asked_for_status";
        /**
         * Ключ начальной даты для чатов
         */
        public static final String CHAT_DATE_START = "chat_date_start";

        /**
         * Ключ для сохранения настройки по выбранному языку интерфейса приложения
         */
        public static final String LANGUAGE = "language";

        /**
         * Ключ начальной даты
         */
        public static final String DATE_START = "date_start";

        /**
         * Ключ строки с выбранными метками программы выставки
         */
        public static final String EXPO_PROGRAM_LABELS_STRING = "selected_labels";

        /**
         * Key under which the device key is stored in the "settings" preferences.
         */
        public static final String DEVICE_KEY = "device_key";
    }

    /**
     * Language code compared against the interface language selection.
     */
    public static final String DE_LANG = "DE";
    /**
     * Kept as a string so it can be compared with codes returned as text rather than parsed as a
     * number.
     */
    public static final String LOGOUT_CODE = "-77";
    /**
     * Имя приложения
     */
    public static final String APP_NAME = "cemat";
    /**
     * Passed as text, so it must stay a string even though it holds a number.
     */
    public static final String API_VALUE = "2";
    /**
     * When true the app only scans QR codes; it is a compile-time constant, so branches on it are
     * fixed at build time.
     */
    public static final boolean READ_QR_ONLY = false; // True - приложение только сканирует QR
    public static final String DEVICE_PREFIX = "A";
    /**
     * Host used when no other host has been saved; the DEMOGLOBAL, SERVERDE and SERVERRU promo
     * codes also write this value back as the API host.
     */
    public static final String DEFAULT_API_HOST = "https://api.vendor.example";

    /**
     * Адрес демо-сервера с Европейским контурами
     */
    public static final String DEMO_GLOBAL_SERVER = "https://api.vendor.example";
    /**
     * Код демо-сервера с Европейским контуром
     */
    public static final String DEMO_GLOBAL_CODE = "DEMOGLOBAL";
    /**
     * Адрес демо-сервера с локальным бэкендом
     */
    public static final String DEMO_LOCAL_SERVER = "https://192.168.0.19";
    /**
     * Код демо-сервера с локальным бэкендом
     */
    public static final String DEMO_LOCAL_CODE = "DEMOLOCAL";
    /**
     * Адрес демо-сервера с сервером Европейского Eu paperless
     */
    public static final String SERVER_EU_SERVER = "https://api.eu.vendor.example";

    public static final String DEMO_LOGIN = "demo.user@vendor.example";
    public static final String DEMO_PASSWORD = "<DEMO_PASSWORD>";

    /**
     * Адрес демо-сервера с сервером Deutche paperless
     */
    public static final String SERVER_DE_SERVER = "https://api.vendor.example";
    /**
     * Код демо-сервера с сервером Deutche paperless
     */
    public static final String SERVER_DE_CODE = "SERVERDE";
    /**
     * Адрес демо-сервера с сервером Russian paperless
     */
    public static final String SERVER_RU_SERVER = "https://api.vendor.example";
    /**
     * Код демо-сервера с сервером Russian paperless
     */
    public static final String SERVER_RU_CODE = "SERVERRU";

    public static final String SERVER_EU_LOGIN = "eu";
    public static final String SERVER_EU_PASSWORD = "<SERVER_EU_PASSWORD>";

    /**
     * Логин сервака русский paperless
     */
    public static final String SERVER_RU_LOGIN = "ru";
    /**
     * Пароль сервака русский paperless
     */
    public static final String SERVER_RU_PASSWORD = "<SERVER_RU_PASSWORD>";

    public static final String REG_LINK_LANG3 = "https://www.fair.example/en/visitors/get-ticket/"; //Ссылка регистрации в 3-х языках
    public static final String REG_LINK = "https://www.fair.example/visitors/get-ticket/"; // Ссылка регистрации
    public static final String REG_LINK_EN = "https://www.fair.example/en/visitors/get-ticket/"; // Ссылка регистрации англ
    /**
     * These flags are methods returning constants rather than fields, so exactly one build profile
     * can be switched on by editing a single return value.
     */
    public static boolean isExpoProgramWithDate() { return true; } // true, если программа выставки с датами
    public static boolean isExpoForum() { return false; }
    public static boolean isParkZoo() { return false; }
    public static boolean isTextileLegProm() { return false; }
    public static boolean isInnopromMode() { return false; } // Запустить как Innoprom
    public static boolean isLeadERExpo() { return false; } // Запустить как LeadER.Expo
    public static boolean isThExpo() { return false; } // Запустить как THExpo
    public static boolean isInterfabricMode() { return false; } // Запустить как Interfabric
    public static boolean isDentalExpo() { return false; } // Запустить как DentalExpo
    public static boolean isNMFExpo() { return false; } // Запустить как NMFExpo
    /**
     * Only this profile returns true here, which also makes isCematMode true.
     */
    public static boolean isCeMAT() { return true; } // Запустить как CeMAT
    public static boolean isVipTex() { return false; } // Запустить как VipTex
    public static boolean isBiot() { return false; } // Запустить как Biot
    public static boolean isRscs() { return false; } // Запустить как RSCS
    public static boolean isRnMot() { return false; } // Запустить как RnMot
    public static boolean isAgros() { return false; } // Запустить как Agros
    public static boolean isLabmed() { return false; } // Запустить как Labmed
    /**
     * True if any of the listed profiles is on; adding a new network profile means adding it to
     * this OR chain as well, or it will not get the network behaviour.
     */
    public static boolean isCematMode() { return isThExpo() || isDentalExpo() || isNMFExpo() || isVipTex() || isAgros() || isRscs() || isRnMot() || isCeMAT(); } // Запустить как экспо-сеть
    public static boolean isDMCMode() { return false; } // Запустить как DMC
    public static boolean isMenuWithoutSections() { return true; } // true, если в меню нет секций
}
