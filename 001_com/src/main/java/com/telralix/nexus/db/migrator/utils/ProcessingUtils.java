package com.telralix.nexus.db.migrator.utils;

import java.util.Map;

public class ProcessingUtils {
  private ProcessingUtils() {}

  /**
   * The value under key in the format's own attribute map, or an empty string when there is none.
   */
  public static String getKind(final Map<String, Object> attributes, final String format, final String key) {
    Object formatAttributes = attributes.get(format);
    if (formatAttributes instanceof Map) {
      Object kind = ((Map<?, ?>) formatAttributes).get(key);
      return kind != null ? kind.toString() : "";
    }
    return "";
  }
}
