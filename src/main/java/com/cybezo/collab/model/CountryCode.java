/*
 * Holds a dialing code with Chinese, Taiwanese and English display names, and chooses which name
 * to show for a language tag. When no preferred name is present it falls back to the mainland
 * Chinese name, and it derives an uppercase index letter from the English name.
 */
package com.cybezo.collab.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

public class CountryCode implements Serializable {
    public static final CountryCode CHINA = new CountryCode("86", "中国大陆", "China");
    private final String code;
    private String cnName;
    private String twName;
    private String enName;

    public CountryCode(String code) {
        this.code = code;
    }

    public CountryCode(String code, String cnName, String enName) {
        this.code = code;
        this.cnName = cnName;
        this.enName = enName;
    }

    public String getCode() {
        return code;
    }

    public String getEnName() {
        return enName;
    }

    /**
     * Returns "#" when the English name is null or empty; otherwise it returns the first character
     * uppercased under English rules, so "china" gives "C".
     */
    public String getFirstLetter() {
        if (TextUtils.isEmpty(enName))
            return "#";

        return enName.substring(0, 1).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Checks English first and then exactly "zh-TW". Any other tag, or an empty preferred name,
     * falls back to cnName, which is null unless it was set.
     */
    public String getName(String language) {
        if (Locale.ENGLISH.getLanguage().equals(language) && !TextUtils.isEmpty(enName))
            return enName;

        if ("zh-TW".equals(language) && !TextUtils.isEmpty(twName))
            return twName;

        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public void setEnName(String enName) {
        this.enName = enName;
    }

    public void setTwName(String twName) {
        this.twName = twName;
    }
}
