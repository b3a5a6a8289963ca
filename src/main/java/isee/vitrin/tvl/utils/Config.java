/*
 * Keeps key-value settings in a Java properties file, config.ini, inside the Notifications/box
 * folder of external storage. An instance holds one Properties table. load fills it from the file,
 * get and set work on it in memory, and store writes it back, so set reaches disk only after
 * store. create makes the folder if it is absent and replaces any existing file with an empty one.
 * The static isExist and read need no instance, and read builds a fresh Config on each call, so it
 * rereads the file every time.
 */
package isee.vitrin.tvl.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Config {
  /**
   * Relative to the external storage root; the trailing slash lets the file name be appended
   * directly, as load and store do.
   */
  private static String configFolder = "/Notifications/box/";
  /**
   * Changed only by load and set, so in a new instance get returns null until one of them runs.
   */
  private Properties configuration = new Properties();

  public static boolean isExist() {
    File configurationFile = new File(Environment.getExternalStorageDirectory() + configFolder, "config.ini");
    return configurationFile.exists();
  }

  public boolean create() {
    try {
      // Check Folder Exists or Not
      File providerFolderObj = new File(Environment.getExternalStorageDirectory() + configFolder);
      if (!providerFolderObj.exists()) {
        providerFolderObj.mkdir();
      }

      // Check Provider Config File Exists or Not
      File configurationFile = new File(Environment.getExternalStorageDirectory() + configFolder, "config.ini");
      // Deleting and then opening and closing a stream leaves an empty file, wiping earlier
      // settings.
      if (configurationFile.exists()) {
        configurationFile.delete();
      }
      FileOutputStream playerConfigurationStream = new FileOutputStream(configurationFile, true);
      playerConfigurationStream.flush();
      playerConfigurationStream.close();
    } catch (IOException e) {
      System.out.println("Configuration error: " + e.getMessage());
    }
    return true;
  }

  public boolean load() {
    boolean result = false;
    // A missing or unreadable file lands in the catch, giving false.
    try (FileInputStream in = new FileInputStream(Environment.getExternalStorageDirectory() + configFolder + "config.ini")) {
      configuration.load(in);
      result = true;
    } catch (IOException e) {
      System.out.println("Configuration error: " + e.getMessage());
    }
    return (result);
  }

  public boolean store() {
    boolean result = false;
    // Opening without append overwrites the whole file with the current table; the null comment
    // means only the timestamp line that Properties adds precedes the entries.
    try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + configFolder + "config.ini")) {
      configuration.store(out, null);
      result = true;
    } catch (IOException e) {
      System.out.println("Configuration error: " + e.getMessage());
    }
    return (result);
  }

  public void set(String key, String value) {
    configuration.setProperty(key, value);
  }

  /**
   * The value that the box's config file gives the key, or the given default when the file or the
   * key is missing.
   */
  public static String read(String key, String defaultValue) {
    Config config = new Config();
    // The short-circuit skips load when the file is absent; a failed load leaves the table empty,
    // so get yields null and the default is returned.
    String value = isExist() && config.load() ? config.get(key) : null;
    return value != null ? value : defaultValue;
  }

  public String get(String key) {
    return (configuration.getProperty(key));
  }
}
