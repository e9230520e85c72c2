package com.welvinex.awf.context;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Reads messages from properties bundles, such as "templates/table" for
 * templates/table.properties and its locale variants, and fills ${name} placeholders from a model.
 */
public class PropertiesFileSupport {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private final PropertyPlaceholderHelper placeholderHelper = new PropertyPlaceholderHelper("${", "}", null, null, true);

    private String[] basenames = new String[0];

    public void setBasenames(String[] basenames) {
        this.basenames = basenames;
    }

    /**
     * Placeholders the model lacks stay as written. A missing bundle or key throws
     * MissingResourceException.
     */
    public String getFormattedMessage(String key, String basename, Locale locale, Map<String, String> model) {
        String message = ResourceBundle.getBundle(basename, locale).getString(key);
        return placeholderHelper.replacePlaceholders(message, model::get);
    }
}
