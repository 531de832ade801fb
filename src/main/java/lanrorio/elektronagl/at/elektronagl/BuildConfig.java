package lanrorio.elektronagl.at.elektronagl;

/**
 * Automatisch generierte Klasse, die die Information liefert, ob sich die App im Debug Zustand befindet, usw....
 */

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "lanrorio.elektronagl.at.elektronagl";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.0.11";
}
