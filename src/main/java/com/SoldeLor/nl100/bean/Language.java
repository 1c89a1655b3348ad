package com.SoldeLor.nl100.bean;

public class Language extends Entity {

    /*Language type*/
    public static final class LanguageType {
        public static final String LANGUE_CHINESE_SIMPLIFIED = "CN";//CN
        public static final String LANGUE_CHINESE_TRADITIONAL = "TW";//TW
        public static final String LANGUE_ENGLISH = "EN";//english:EN
        public static final String LANGUE_GERMAN = "DE";//德语. DE
        public static final String LANGUE_FRENCH = "FR";//法语. FR
        public static final String LANGUE_ITALIAN = "IT";//意大利.IT
        public static final String LANGUE_SPANISH = "SP";//西班牙文 SP
        public static final String LANGUE_RUSSIAN = "RU";//俄罗斯. RU
        public static final String LANGUE_WEIWUER = "WH";//维吾尔语. WH
        public static final String LANGUE_POLISH = "PL";//波兰. PL
        public static final String LANGUE_PORTUGUESE = "PT";//PT
        public static final String LANGUE_SWEDISH = "SE";//瑞典. SE
        public static final String LANGUE_CZECH = "CZ";//捷克CZ
        public static final String LANGUE_JAPANESE = "JP";//日文 JP
        public static final String LANGUE_DUTCH = "DU";//荷兰语 DU
        public static final String LANGUE_GREECE = "EL";//EL
        public static final String LANGUE_KOREAN = "KR";//KR
        public static final String LANGUE_INDONESIAN = "IN";//IN
        public static final String LANGUE_FINNISH = "FI";//芬兰FI
        public static final String LANGUE_ROMANIAN = "RO";//罗马尼亚语RO
        public static final String LANGUE_THAI = "TH";//泰国语 TH
        public static final String LANGUE_VIETNAMESE = "VI";//越南 VI
        public static final String LANGUE_ARABIC = "AR";//阿拉伯 AR
        public static final String LANGUE_TURKISH = "TR";//土耳其语TR
        public static final String LANGUE_BOSNIAN = "SU";//波斯尼亚语SU
        public static final String LANGUE_HUNGARIAN = "HU";///匈牙利HU
    }

    public String langueType;//语言类型
    public String langueName;//语言名称


    /**
     * Leaves both fields null.
     */
    public Language() {

    }

    public Language(String lanType, String lanName) {
        this.langueType = lanType;
        this.langueName = lanName;
    }

}
