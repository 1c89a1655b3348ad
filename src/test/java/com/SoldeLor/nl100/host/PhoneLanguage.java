package com.SoldeLor.nl100.host;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.pluginapi.config.GlobalConfigProvider;
import org.robolectric.util.inject.Supersedes;

/**
 * The language that the phone is set to, for every test of the run: -Dlocale names it as
 * Robolectric's qualifiers (e.g. zh-rCN); without it, English. StartApp adds its screen size.
 */
@Supersedes(RobolectricTestRunner.DeprecatedTestRunnerDefaultConfigProvider.class)
public final class PhoneLanguage implements GlobalConfigProvider {

    @Override
    public Config get() {
        return new Config.Builder().setQualifiers(System.getProperty("locale", "")).build();
    }
}
