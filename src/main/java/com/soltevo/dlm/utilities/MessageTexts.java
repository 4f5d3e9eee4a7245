package com.soltevo.dlm.utilities;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a message bundle of this package and indexes its texts by the key constants' names.
 */
final class MessageTexts {

    private MessageTexts() {}

    /**
     * The name of the key constant for a property key: a dot becomes "_", a capital letter X becomes
     * "_X", any other character is upper-cased (ui.gui.retentionClass.HOURLY gives
     * UI_GUI_RETENTION_CLASS__H_O_U_R_L_Y).
     */
    static String constantName(String key) {
        StringBuilder name = new StringBuilder();
        for (char c : key.toCharArray()) {
            if (c == '.') {
                name.append('_');
            } else if (Character.isUpperCase(c)) {
                name.append('_').append(c);
            } else {
                name.append(Character.toUpperCase(c));
            }
        }
        return name.toString();
    }

    /**
     * @param resource a properties file beside this class
     * @return its texts by constant name
     */
    static Map<String, String> load(String resource) {
        Properties properties = new Properties();
        try (InputStream in = MessageTexts.class.getResourceAsStream(resource)) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        Map<String, String> texts = new HashMap<String, String>();
        for (String key : properties.stringPropertyNames()) {
            texts.put(constantName(key), properties.getProperty(key));
        }
        return texts;
    }
}
