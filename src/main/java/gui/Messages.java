package gui;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Text of the user interface, read from the bundle res.messages in the chosen language.
 */
public final class Messages
{
    public static String[][] languages = { { "en" }, { "English" } };
    public static Locale locale;
    private static ResourceBundle bundle;

    private Messages()
    {
    }

    /** Chooses the language and loads its bundle; a language without one falls back to the base file. */
    static void setLanguage(String language)
    {
        locale = new Locale(language);
        bundle = ResourceBundle.getBundle("res.messages", locale);
    }

    private static ResourceBundle bundle()
    {
        if (bundle == null)
        {
            setLanguage(Locale.getDefault().getLanguage());
        }
        return bundle;
    }

    public static String getString(String key)
    {
        try
        {
            return bundle().getString(key);
        }
        catch (MissingResourceException e)
        {
            return '!' + key + '!';
        }
    }

    public static String get(String key)
    {
        return getString(key);
    }

    public static String text(String key)
    {
        return getString(key);
    }

    /** Fills the text of a key, or the pattern itself when it is no key, with the arguments. */
    public static String format(String keyOrPattern, Object... args)
    {
        String pattern = bundle().containsKey(keyOrPattern) ? bundle().getString(keyOrPattern) : keyOrPattern;
        return MessageFormat.format(pattern, args);
    }

    static String a(String key, String arg)
    {
        return format(key, arg);
    }
}
