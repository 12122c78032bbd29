package app.prefs;

/**
 * File names from the name templates, plus small package and network look-ups.
 */
public abstract class FileNameUtils {

}
