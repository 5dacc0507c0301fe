package pl.norratix.infolock;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.norratix.infolock.plk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "plkProd";
  public static final int VERSION_CODE = 134;
  public static final String VERSION_NAME = "1.0.134";
  public static final String API_BASE_URL = "https://service-prod.example/web/api/1/";
  public static final String LAST_REVISION = "62a5d1bc";
}
